/*
 * Shows one buyer demand to the seller: the product, the buyer's terms, the seller's own shop
 * badge and, once the demand has been taken, the seller's offer. onCreate reads the demand id,
 * then a posted runnable checks the network and sends two independent POST requests, one for the
 * merchant profile and one for the demand detail. The detail response fills the screen and, when
 * the demand is already accepted, chains a third request for the offer. The loading dialog closes
 * and the content appears either in setData or when that offer request finishes. Follow, collect
 * and take-order buttons act on the loaded demand, and the collect state picks the result code
 * sent back on leaving.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.adapter.MyGridViewAdapter;
import cn.calberia.CalbeRiaSeller.bean.DemandDetail;
import cn.calberia.CalbeRiaSeller.bean.Merchant;
import cn.calberia.CalbeRiaSeller.bean.Offer;
import cn.calberia.CalbeRiaSeller.customView.MyDialog;
import cn.calberia.CalbeRiaSeller.request.DataRequestUtils;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.ImageLoaderUtils;
import cn.calberia.CalbeRiaSeller.util.LoadingDialogUtils;
import cn.calberia.CalbeRiaSeller.util.NetWorkUtils;
import cn.calberia.CalbeRiaSeller.util.NoNetWork;
import cn.calberia.CalbeRiaSeller.util.RequestAddress;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.SharedPreferencesFile;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;
import cn.calberia.CalbeRiaSeller.util.Utils;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.autolayout.AutoLayoutActivity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One click listener serves the title back button, the product row, the phone row and the follow,
 * collect and order buttons; onClick dispatches on the view id.
 */
public class EnquiriesOrdersActivity extends AutoLayoutActivity implements View.OnClickListener {

	
	private ImageView title_back;
	private TextView title_name;
	
	private ImageView enquiries_product_image;
	private TextView enquiries_product_name;
	private TextView enquiries_product_price;
	private TextView enquiries_product_number;
	
	private ImageView enquiries_buyer_head;
	private ImageView enquiries_buyer_vip;
	
	private ImageView enquiries_seller_head;
	private ImageView enquiries_seller_vip_image;
	
	private TextView enquiries_buyer_phone;
	private TextView enquiries_buyer_time;
	private TextView enquiries_buyer_num;
	private TextView enquiries_buyer_range;
	private TextView enquiries_buyer_days;
	private TextView enquiries_buyer_remark;
	
	private TextView enquiries_seller_name;
	private TextView enquiries_seller_vip_tv;
	private TextView enquiries_seller_time;
	private TextView enquiries_seller_num;
	private TextView enquiries_seller_price;
	private TextView enquiries_seller_days;
	private TextView enquiries_seller_remark;
	private TextView enquiries_seller_days_tv;
	
	private ImageView image_follow;
	private ImageView image_collection;
	private TextView productdetail_follow;
	private TextView productdetail_collection;
	private TextView productdetail_order;
	private LinearLayout product_follow;
	private LinearLayout product_collection;
	
	private RelativeLayout	enquiries_product_details;
	private RelativeLayout enquiries_phone;
	private LinearLayout enquiries_orders_info;
	
	private GridView enquiries_seller_gridview;//图片
	
	/**
	 * Demand detail parsed from the detail response; null until that response arrives, after which
	 * the click handlers read and update its follow, collect and accept flags.
	 */
	private DemandDetail dd ;
	/**
	 * Merchant profile of the signed-in seller, filled only by parseJsonMerchant.
	 */
	private Merchant mc;
	/**
	 * Offer on this demand, loaded only when the demand is already accepted.
	 */
	private Offer o ;
	
	/**
	 * Loading dialog created in initLoading and closed by the path that ends the load: setData,
	 * the offer request, a failed or unparsable detail response, or the no-network branch.
	 */
	private Dialog mDialog;
	/**
	 * Created on the main thread with the activity, so posted runnables run on the UI thread after
	 * the current message, here after onCreate returns.
	 */
	private Handler handler = new Handler();
	private LinearLayout linearlayout;
	private RelativeLayout enquiries_relative;
	
	private TextView enquiries_demand_number;
	
	private Gson gson ;
	
	/**
	 * Demand id from the launching intent; sent as "id" to the detail request, as "demandId" to
	 * the offer request, and used as the target of collect toggles.
	 */
	private int id;
	/**
	 * Whether the demand is currently collected; starts true so leaving before the detail loads
	 * sends no 1004 result, then follows the server flag and each tap on the collect button.
	 */
	private boolean isCollect = true ;
	/**
	 * Registers the activity with ActivityManager, popped again in onDestroy. The "id" extra must
	 * be a decimal integer string, since Integer.valueOf throws on null or non-numeric text. Views
	 * are bound before the load starts because initLoading already touches enquiries_relative.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enquiries_orders);
		ActivityManager.getInstance().pushActivity(this);
		
		gson = new Gson();
		id = Integer.valueOf(getIntent().getStringExtra("id"));
		
		initView();
		initLoading();
	}

	/**
	 * Looks up every view once; all later methods rely on these fields, so this must run before
	 * initLoading. Every clickable row routes to this activity's onClick.
	 */
	private void initView(){
		
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.required_details));
		
		enquiries_product_image = (ImageView) findViewById(R.id.enquiries_product_image);
		enquiries_product_name = (TextView) findViewById(R.id.enquiries_product_name);
		enquiries_product_price = (TextView) findViewById(R.id.enquiries_product_price);
		enquiries_product_number = (TextView) findViewById(R.id.enquiries_product_number);
		
		enquiries_buyer_head = (ImageView) findViewById(R.id.enquiries_buyer_head);
		enquiries_buyer_vip = (ImageView) findViewById(R.id.enquiries_buyer_vip);
		
		enquiries_seller_head = (ImageView) findViewById(R.id.enquiries_seller_head);
		enquiries_seller_vip_image = (ImageView) findViewById(R.id.enquiries_seller_vip_image);
		
		enquiries_buyer_phone = (TextView) findViewById(R.id.enquiries_buyer_phone);
		enquiries_buyer_time = (TextView) findViewById(R.id.enquiries_buyer_time);
		enquiries_buyer_num = (TextView) findViewById(R.id.enquiries_buyer_num);
		enquiries_buyer_range = (TextView) findViewById(R.id.enquiries_buyer_range);
		enquiries_buyer_days = (TextView) findViewById(R.id.enquiries_buyer_days);
		enquiries_buyer_remark = (TextView) findViewById(R.id.enquiries_buyer_remark);
		
		enquiries_seller_name = (TextView) findViewById(R.id.enquiries_seller_name);
		enquiries_seller_vip_tv = (TextView) findViewById(R.id.enquiries_seller_vip_tv);
		enquiries_seller_time = (TextView) findViewById(R.id.enquiries_seller_time);
		enquiries_seller_num = (TextView) findViewById(R.id.enquiries_seller_num);
		enquiries_seller_price = (TextView) findViewById(R.id.enquiries_seller_price);
		enquiries_seller_days = (TextView) findViewById(R.id.enquiries_seller_days);
		enquiries_seller_remark = (TextView) findViewById(R.id.enquiries_seller_remark);
		
		image_follow = (ImageView) findViewById(R.id.image_follow);
		image_collection = (ImageView) findViewById(R.id.image_collection);
		productdetail_follow = (TextView) findViewById(R.id.productdetail_follow);
		productdetail_collection = (TextView) findViewById(R.id.productdetail_collection);
		
		enquiries_product_details = (RelativeLayout) findViewById(R.id.enquiries_product_details);
		enquiries_product_details.setOnClickListener(this);
		enquiries_phone = (RelativeLayout) findViewById(R.id.enquiries_phone);
		enquiries_phone.setOnClickListener(this);
		
		product_follow = (LinearLayout) findViewById(R.id.product_follow);
		product_follow.setOnClickListener(this);
		product_collection = (LinearLayout) findViewById(R.id.product_collection);
		product_collection.setOnClickListener(this);
		
		productdetail_order = (TextView) findViewById(R.id.productdetail_order);
		productdetail_order.setOnClickListener(this);
		
		enquiries_orders_info = (LinearLayout) findViewById(R.id.enquiries_orders_info);
		
		enquiries_seller_gridview = (GridView) findViewById(R.id.enquiries_seller_gridview);//图片
		
		linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
		enquiries_relative = (RelativeLayout) findViewById(R.id.enquiries_relative);
		
		enquiries_demand_number = (TextView) findViewById(R.id.enquiries_demand_number);
		enquiries_seller_days_tv =  (TextView) findViewById(R.id.enquiries_seller_days_tv);
	}
	
	/**
	 * 刷新
	 */
	private void initLoading(){
		
		// The content stays hidden until setData or the offer request reveals it. The load is
		// posted rather than called directly, so it runs after onCreate has returned and the
		// dialog exists.
		enquiries_relative.setVisibility(View.GONE);
		mDialog = LoadingDialogUtils.createLoadingDialog(this, getString(R.string.wait_loading));
		handler.post(new Runnable() {
			@Override
			public void run() {
				initDatas();
			}
		});
		
	}
	
	/**
	 * Both requests go out together and are not ordered, so the merchant block may fill before or
	 * after the demand block. Without a network the dialog closes and NoNetWork draws its
	 * placeholder into linearlayout; its retry callback repeats the same two requests.
	 */
	private void initDatas(){
		if(NetWorkUtils.isNetworkAvailable(this)){
			accountInfo();
			initData();
		}else{
			LoadingDialogUtils.closeDialog(mDialog);
			enquiries_relative.setVisibility(View.GONE);
			NoNetWork n = new NoNetWork();
			n.NoNetWork(this, linearlayout);
			n.setOnClick(new NoNetWork.NoWorkInterface() {
				
				@Override
				public void initDatas() {
					accountInfo();
					initData();
				}
			});
		}
	}
	
	private void initData(){
		
		// The body is a JSON object sent as a single "json" part, for example {"id":42}, and the
		// session header identifies the seller. An exception while building it is only printed,
		// and the request is still sent.
		RequestParams params = new RequestParams("https://app.seller.example/demand/detail/");
		try {
			JSONObject json = new JSONObject();
			json.put("id", id);
			params.addHeader("sessionId", GlobalVariable.sessionId);
			
			params.addBodyParameter("json", json.toString(), "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// On error the dialog closes and a toast appears, but the content stays hidden; on success
		// the raw text goes to parseJson.
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				
				LogUtil.e(getString(R.string.fail_to_get_required_details) + ex.getMessage());
				LoadingDialogUtils.closeDialog(mDialog);
				ToastUtils.show(EnquiriesOrdersActivity.this, getString(R.string.network_error));
			}

			@Override
			public void onFinished() {}

			@Override
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.success_to_get_required_details)+result);
				parseJson(result);
			}});
		
	}

	/**
	 * The response text passes through Utils.formatSpecialString before it is parsed as JSON.
	 */
	private void parseJson(String json){
		
		try{
			
			JSONObject all = new JSONObject(Utils.formatSpecialString(json));
			// "0" fills the screen, "1" shows the server message, and "-9" logs out and then shows
			// it. Any other code is ignored. A missing "code" throws and lands in the catch. The
			// loading dialog is closed on "1", "-9" and in the catch; the content stays hidden.
			if(all.getString("code").equals("0")){
				
				JSONObject object = all.optJSONObject("data");
				dd = new DemandDetail();
				// Gson maps the "data" object onto DemandDetail, replacing the instance created
				// just above. A missing "data" leaves object null, so toString throws into the
				// catch and the dialog closes.
				dd = gson.fromJson(object.toString(), DemandDetail.class);
				setData();
				
			}else if(all.getString("code").equals("1")){
				
				LoadingDialogUtils.closeDialog(mDialog);
				ToastUtils.show(this, all.getString("message"));
				
			}else if(all.getString("code").equals("-9")){
				
				LoadingDialogUtils.closeDialog(mDialog);
				RequestUtils.logout(this);
				ToastUtils.show(this, all.getString("message"));
				
			}
			
		}catch(Exception e){
			
			LoadingDialogUtils.closeDialog(mDialog);
			e.printStackTrace();
			
		}
		
	}
	
	/**
	 * buyer info
	 */
	private void setData(){
		
		// "0.00" always prints two decimals, so a product price of 12.5 with unit "kg" shows as
		// "¥12.50 / kg".
		DecimalFormat df = new DecimalFormat("0.00");
		
		if(dd.getProduct().getPicUrls() != null){
			ImageLoader.getInstance().displayImage(dd.getProduct().getPicUrls(), enquiries_product_image, ImageLoaderUtils.initOptions());
		}
		// The regex "\\\\" matches one literal backslash, so every backslash in the product name
		// is removed.
		enquiries_product_name.setText(dd.getProduct().getName().replaceAll("\\\\", ""));
		enquiries_product_price.setText("¥"+df.format(dd.getProduct().getPrice())+" / "+dd.getProduct().getUnit());
		enquiries_product_number.setText(dd.getProduct().getCode());
		
		enquiries_demand_number.setText(dd.getCode());
		
		if(dd.getAccountIconUrl() != null){
			ImageLoader.getInstance().displayImage(dd.getAccountIconUrl(), enquiries_buyer_head, ImageLoaderUtils.initOptions());
		}
		// Levels 1 to 3 all get the uncertified badge, 4 the certified one and 5 the VIP one; any
		// other level keeps the layout's default image.
		if(dd.getAccountLevel() == 1){
			enquiries_buyer_vip.setImageResource(R.drawable.ic_uncertified_buyer);
		}else if(dd.getAccountLevel() == 2){
			enquiries_buyer_vip.setImageResource(R.drawable.ic_uncertified_buyer);
		}else if(dd.getAccountLevel() == 3){
			enquiries_buyer_vip.setImageResource(R.drawable.ic_uncertified_buyer);
		}else if(dd.getAccountLevel() == 4){
			enquiries_buyer_vip.setImageResource(R.drawable.ic_certified_buyer);
		}else if(dd.getAccountLevel() == 5){
			enquiries_buyer_vip.setImageResource(R.drawable.ic_vip_buyer);
		}
		
		// Utils.isNumeric also receives the phone view; the contact text is set here only when
		// that call returns false.
		if(!Utils.isNumeric(dd.getContacts(), enquiries_buyer_phone)){
			enquiries_buyer_phone.setText(dd.getContacts());
		}
		enquiries_buyer_num.setText(dd.getNum()+dd.getUnit());
		enquiries_buyer_range.setText("¥"+df.format(dd.getPriceStart())+"-"+df.format(dd.getPriceEnd())+" / "+dd.getUnit());
		
		try {
			
			// Parsing with "yyyy-MM-dd" reads only the leading date and ignores any trailing text
			// such as a time, so formatting it back yields just the date. Text that cannot be
			// parsed leaves the field as laid out.
			SimpleDateFormat createDate = new SimpleDateFormat("yyyy-MM-dd");
			Date date = createDate.parse(dd.getCreateDate());
			enquiries_buyer_time.setText(createDate.format(date));
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Expiry types 0, 1, 2 and 3 map to 3, 7, 30 and 90 days; every other value shows the
		// long-term label.
		if(dd.getExpireDateType() == 0){
			enquiries_buyer_days.setText(getString(R.string.for_3_days));
		}else if(dd.getExpireDateType() == 1){
			enquiries_buyer_days.setText(getString(R.string.for_7_days));
		}else if(dd.getExpireDateType() == 2){
			enquiries_buyer_days.setText(getString(R.string.for_30_days));
		}else if(dd.getExpireDateType() == 3){
			enquiries_buyer_days.setText(getString(R.string.for_90_days));
		}else{
			enquiries_buyer_days.setText(getString(R.string.long_time));
		}
		
		// The buyer remark replaces the layout text only when the content is non-empty.
		if(!dd.getContent().isEmpty()){
			enquiries_buyer_remark.setText(dd.getContent());
		}
		
		// The follow and collect flags set both the button labels and isCollect; a value other
		// than 0 or 1 leaves the layout defaults and the current isCollect.
		if(dd.getIsCollectAccount() == 0){
			productdetail_follow.setText(getString(R.string.focus_the_client));
			image_follow.setImageResource(R.drawable.ic_customer_nor);
		}else if(dd.getIsCollectAccount() == 1){
			productdetail_follow.setText(getString(R.string.have_focused));
			image_follow.setImageResource(R.drawable.ic_customer_sel);
		}
		if(dd.getIsCollect() == 0){
			isCollect = false ;
			productdetail_collection.setText(getString(R.string.collect));
			image_collection.setImageResource(R.drawable.ic_collect_nor);
		}else if(dd.getIsCollect() == 1){
			isCollect = true ;
			productdetail_collection.setText(getString(R.string.have_collected));
			image_collection.setImageResource(R.drawable.ic_collect_sel);
		}
		
		// When not accepted, the take-order button stays active and the load ends here. When
		// accepted, the button is greyed out and the dialog stays open until initOrders finishes,
		// so the content appears only after the offer request ends.
		if(dd.getIsAccept() == 0){
			
			productdetail_order.setText(getString(R.string.take_the_order_right_now));
			productdetail_order.setBackgroundColor(getResources().getColor(R.color.text_price));
			
			LoadingDialogUtils.closeDialog(mDialog);
			enquiries_relative.setVisibility(View.VISIBLE);
			
		}else if(dd.getIsAccept() == 1){
			
			productdetail_order.setText(getString(R.string.have_took_the_order));
			productdetail_order.setTextColor(getResources().getColor(R.color.base_color_2));
			productdetail_order.setBackgroundColor(getResources().getColor(R.color.background));
			
			initOrders();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		// Dispatches on the clicked view's id; ids not listed here do nothing.
		switch (v.getId()) {
		case R.id.title_back:
			
			// Result 1004 tells the caller the demand is no longer collected; the activity
			// finishes either way.
			if(!isCollect){
				setResult(1004);
			}
			finish();
			
			break;
		// Opens the product page with the product id taken from the loaded demand.
		case R.id.enquiries_product_details :
			Intent productIntent = new Intent(this,DetailsProductActivity.class);
			productIntent.putExtra("id", dd.getProduct().getId());
			startActivity(productIntent);
			break;
		case R.id.enquiries_phone :
			
			phoneDialog();
			
			break;
		case R.id.product_follow:
			
			// Sends a favorites add or delete with type 1 and the buyer's account id, then flips
			// the label, the icon and the dd flag at once without waiting for the request's
			// outcome, so the next tap sends the opposite call.
			if(dd.getIsCollectAccount() == 0){
				
				DataRequestUtils.followAdd(this, "https://app.seller.example/favorites/add", dd.getAccountId(), 1,"关注成功");
			
				productdetail_follow.setText(getString(R.string.have_focused));
				image_follow.setImageResource(R.drawable.ic_customer_sel);
				dd.setIsCollectAccount(1);
				
			}else if(dd.getIsCollectAccount() == 1){
				
				DataRequestUtils.followAdd(this, "https://app.seller.example/favorites/del", dd.getAccountId(), 1,"取消关注");
				
				productdetail_follow.setText(getString(R.string.focus_client));
				image_follow.setImageResource(R.drawable.ic_customer_nor);
				dd.setIsCollectAccount(0);
				
			}
			
			break;
		case R.id.product_collection:
			
			// Same toggle with type 2 and the demand id; isCollect changes with it, so the back
			// result reflects the last tap.
			if(dd.getIsCollect() == 0){
				isCollect = true ;
				DataRequestUtils.followAdd(this, "https://app.seller.example/favorites/add", id, 2, "收藏成功");
				
				productdetail_collection.setText(getString(R.string.have_collected));
				image_collection.setImageResource(R.drawable.ic_collect_sel);
				dd.setIsCollect(1);
			}else if(dd.getIsCollect() == 1){
				isCollect = false;
				DataRequestUtils.followAdd(this, "https://app.seller.example/favorites/del", id, 2,"取消收藏");
				
				productdetail_collection.setText(getString(R.string.collect));
				image_collection.setImageResource(R.drawable.ic_collect_nor);
				dd.setIsCollect(0);
			}
			break;
		case R.id.productdetail_order:
			
			// Only an unaccepted demand opens OrdersActivity, with the demand id as a string extra
			// and request code 2; a tap on an accepted demand is ignored.
			if(dd.getIsAccept() == 0){
				
				Intent ordersIntent = new Intent(this, OrdersActivity.class);
				ordersIntent.putExtra("id", dd.getId()+"");
				startActivityForResult(ordersIntent, 2);
				
			}
			
			break;
		}
		
	}
	
	
	/**
	 * Builds a two-button dialog from the dialog_exit layout, titled with
	 * GlobalVariable.kefu_phone_title. Confirm dismisses it and starts ACTION_CALL to
	 * GlobalVariable.kefu_phone, which dials directly and needs the CALL_PHONE permission; cancel
	 * only dismisses.
	 */
	private void phoneDialog(){
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_exit, null);
		final MyDialog builder = new MyDialog(this,0,0,view,R.style.dialog);
		
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		dialog_title.setText(GlobalVariable.kefu_phone_title);
		dialog_title.setGravity(Gravity.CENTER);
		TextView dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
		TextView dialog_ascertain = (TextView) view.findViewById(R.id.dialog_ascertain);
		dialog_ascertain.setText(getString(R.string.phone_call));
		dialog_ascertain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
				
				Intent callIntent = new Intent(android.content.Intent.ACTION_CALL,Uri.parse("tel:"+GlobalVariable.kefu_phone));
				startActivity(callIntent);
				
			}
		});
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		
		builder.show();
		
	}
	
	/**
	 * Posts to the merchant info endpoint with only the session header. A failure is only logged
	 * and touches neither the dialog nor the content, which the demand request controls.
	 */
	private void accountInfo() {
		
		RequestParams params = new RequestParams("https://app.seller.example/merchant/info");
		params.addHeader("sessionId", GlobalVariable.sessionId);
		x.http().post(params, new CommonCallback<String>() {
			
			@Override
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.store_information_success)+result);
				parseJsonMerchant(result);
			}
			
			@Override
			public void onFinished() {}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(getString(R.string.store_information_failure)+ex.getMessage());
			}
			
			@Override
			public void onCancelled(CancelledException cex) {}
		
		});
		
	}
	
	/**
	 * The "code" field is not checked here: "data" is mapped onto Merchant whatever the code says.
	 * A missing "data" throws into the catch, and the seller block keeps its layout defaults.
	 */
	private void parseJsonMerchant(String json){
		
		try{
			
			JSONObject obj = new JSONObject(Utils.formatSpecialString(json)).optJSONObject("data");
			mc = new Merchant();
			mc = new Gson().fromJson(obj.toString(), Merchant.class);
			
			setMerchantData();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void setMerchantData(){
		
		// An empty icon URL skips image loading. An empty or null shop name falls back to the
		// userName stored in shared preferences.
		if(mc.getIconUrl() != null && !mc.getIconUrl().equals("")){
			ImageLoader.getInstance().displayImage(mc.getIconUrl(), enquiries_seller_head, ImageLoaderUtils.initOptions());
		}
		
		if(mc.getShopName() != null && !mc.getShopName().equals("")){
			enquiries_seller_name.setText(mc.getShopName());
		}else{
			String userName = SharedPreferencesFile.getString(this, "userName");
			enquiries_seller_name.setText(userName);
		}
		
		// Only status 2 gets the certified shop icon and its own text colour; statuses 0, 1 and 3
		// share the uncertified icon and base colour with different labels, and any other status
		// changes nothing.
		if(mc.getStatus() == 0){//未认证
			enquiries_seller_vip_image.setImageResource(R.drawable.ic_uncertified_shop);
			enquiries_seller_vip_tv.setText(getString(R.string.orders_info_tv1));
			enquiries_seller_vip_tv.setTextColor(getResources().getColor(R.color.base_color_3));
		}else if(mc.getStatus() == 1){//待认证
			enquiries_seller_vip_image.setImageResource(R.drawable.ic_uncertified_shop);
			enquiries_seller_vip_tv.setText(getString(R.string.orders_info_tv2));
			enquiries_seller_vip_tv.setTextColor(getResources().getColor(R.color.base_color_3));
		}else if(mc.getStatus() == 2){//已认证
			enquiries_seller_vip_image.setImageResource(R.drawable.ic_certified_shop);
			enquiries_seller_vip_tv.setText(getString(R.string.orders_info_tv3));
			enquiries_seller_vip_tv.setTextColor(getResources().getColor(R.color.manager_authen));
		}else if(mc.getStatus() == 3){//认证失败
			enquiries_seller_vip_image.setImageResource(R.drawable.ic_uncertified_shop);
			enquiries_seller_vip_tv.setText(getString(R.string.orders_info_tv4));
			enquiries_seller_vip_tv.setTextColor(getResources().getColor(R.color.base_color_3));
		}
		
	}
	
	private void initOrders(){
		
		// The body is {"demandId": id}, for example {"demandId":42}, sent with the session header
		// just like the detail request.
		RequestParams params = new RequestParams(RequestAddress.OFFER);
		JSONObject json = new JSONObject();
		try {
			json.put("demandId", id);
			params.addHeader("sessionId", GlobalVariable.sessionId);
			
			params.addBodyParameter("json", json.toString(), "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		x.http().post(params, new CommonCallback<String>() {
			
			@Override
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.orders_info_tv6)+result);
				parseJsonOrders(result);
			}
			
			// onFinished runs after either success or error, so the dialog closes and the content
			// appears even when the offer failed to load.
			@Override
			public void onFinished() {
				LoadingDialogUtils.closeDialog(mDialog);
				enquiries_relative.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(getString(R.string.orders_info_tv5)+ex.getMessage());
			}
			
			@Override
			public void onCancelled(CancelledException cex) {}
		});
		
	}
	
	/**
	 * Unlike the other parsers, this one parses the raw text without formatSpecialString. Code "0"
	 * maps "data" onto Offer and fills the offer block, "1" shows the message in a toast, and "-9"
	 * logs out first and then shows it. The dialog is left to onFinished.
	 */
	private void parseJsonOrders(String json){
		
		try{
			
			JSONObject object = new JSONObject(json);
			if(object.getString("code").equals("0")){
				
				JSONObject obj = object.optJSONObject("data");
				o = new Offer();
				Gson gson = new Gson();
				o = gson.fromJson(obj.toString(), Offer.class);

				setOrdersData();
				
			}else if(object.getString("code").equals("1")){
				
				ToastUtils.show(this, object.getString("message"));
				
			}else if(object.getString("code").equals("-9")){
				
				RequestUtils.logout(this);
				ToastUtils.show(this, object.getString("message"));
			}
			
		}catch(Exception e){
			
			e.printStackTrace();
			
		}
		
	}
	
	private void setOrdersData(){
		
		// Quantity and price use the big unit: num 20, big unit "box" and big price 8 show as
		// "20box" and "¥ 8.00 /box".
		enquiries_seller_num.setText(o.getNum()+o.getBigUnit());
		DecimalFormat df = new DecimalFormat("0.00"); 
		enquiries_seller_price.setText("¥ "+df.format(o.getBigPrice())+" /"+o.getBigUnit());
		
		// Source 0 relabels the row with fixed texts, and source 1 shows the delivery time
		// followed by a suffix string; any other value keeps the layout defaults.
		if(o.getSources() == 0){
			enquiries_seller_days_tv.setText(getString(R.string.ordersinfo_soucre));
			enquiries_seller_days.setText(getString(R.string.orders_info_tv7));
		}else if(o.getSources() == 1){
			enquiries_seller_days_tv.setText(getString(R.string.delivery_time));
			enquiries_seller_days.setText(o.getDeliveryTime()+getString(R.string.orders_info_tv8));
		}
		
		if(o.getRemark() != null && !o.getRemark().equals("")){
			enquiries_seller_remark.setText(o.getRemark());
		}
		
		try {
			
			SimpleDateFormat createDate = new SimpleDateFormat("yyyy-MM-dd");
			Date date = createDate.parse(o.getCreateDate());
			enquiries_seller_time.setText(createDate.format(date));
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// The image grid is shown only when picUrls is non-empty, and the adapter receives the raw
		// picUrls value.
		if(o.getPicUrls() != null && !o.getPicUrls().equals("")){
			
			enquiries_seller_gridview.setVisibility(View.VISIBLE);
			MyGridViewAdapter mAdapter = new MyGridViewAdapter(EnquiriesOrdersActivity.this, o.getPicUrls());
			enquiries_seller_gridview.setAdapter(mAdapter);
		}
		
		// The offer section stays hidden until this point, so it never shows a partly filled
		// offer.
		enquiries_orders_info.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Only result code 1001 is handled, whatever the request code. It marks the button as taken at
	 * once and reloads the demand through initData; if the server now reports the demand accepted,
	 * setData also fetches the offer.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		  switch (resultCode) {
		  
			case 1001:
				
				initData();
				
				productdetail_order.setText(getString(R.string.have_took_the_order));
				productdetail_order.setTextColor(getResources().getColor(R.color.base_color_2));
				productdetail_order.setBackgroundColor(getResources().getColor(R.color.background));
				
				break;
		
		}
	}
	
	/**
	 * The back key behaves like the title back button, including the 1004 result. Every key
	 * returns false without calling super, so the activity's default key handling is skipped.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			if(!isCollect){
				setResult(1004);
			}
			finish();
		}
		
		return false;
	}
	
	/**
	 * Removes the activity from ActivityManager, matching the push in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().popActivity(this);
	}
	
}
