/*
 * Loads and shows one order's offer together with the current merchant's shop header, and lets the
 * user phone customer service. onCreate reads the demand id from the intent, wires the views,
 * hides the content and shows a loading dialog, then posts a Runnable that starts two concurrent
 * xUtils POST requests. Each success callback parses its JSON with Gson into the merchant or offer
 * field and fills the views, but only the offer path reveals the content container. The loading
 * dialog and that container's visibility are the state both paths share, and onCreate and
 * onDestroy pair a push and a pop on ActivityManager.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.adapter.MyGridViewAdapter;
import cn.calberia.CalbeRiaSeller.bean.Merchant;
import cn.calberia.CalbeRiaSeller.bean.Offer;
import cn.calberia.CalbeRiaSeller.customView.MyDialog;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.ImageLoaderUtils;
import cn.calberia.CalbeRiaSeller.util.LoadingDialogUtils;
import cn.calberia.CalbeRiaSeller.util.NetWorkUtils;
import cn.calberia.CalbeRiaSeller.util.NoNetWork;
import cn.calberia.CalbeRiaSeller.util.NoNetWork.NoWorkInterface;
import cn.calberia.CalbeRiaSeller.util.RequestAddress;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.SharedPreferencesFile;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;
import cn.calberia.CalbeRiaSeller.util.Utils;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.autolayout.AutoLayoutActivity;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *  抢单详情
 */
public class OrdersInfoActivity extends AutoLayoutActivity implements OnClickListener{
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper; it is only used to post runLoading, and its messages carry no work.
	 */
	private final myHandler handler = new myHandler(this);
	private ImageView title_back;
	private TextView title_name;
	private RelativeLayout orders_info_relative;
	private LinearLayout orders_info_linear;
	private ImageView orders_info_head;
	private TextView orders_info_name;
	private TextView orders_info_time;
	private TextView orders_info_number;
	private TextView orders_info_bigPrice;
	private TextView orders_info_period;
	private TextView orders_info_remark;
	private GridView orders_info_gridview;
	private ImageView orders_info_vip_image;
	private TextView orders_info_vip_tv;
	private TextView orders_info_period_tv;
	private RelativeLayout orders_info_kefu;
	/**
	 * Created in initLoading before any request starts; closed on the offline path, in the offer
	 * request's onFinished and in setData.
	 */
	private Dialog mDialog;//对话框
	/**
	 * Holds the Gson result of the merchant request; it stays null until that response parses.
	 */
	private Merchant merchant;
	/**
	 * Holds the Gson result of the offer request; setData reads it only after it is assigned.
	 */
	private Offer offer;
	/**
	 * Demand id sent as demandId in the offer request body.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orders_info);
		// Registers this screen on the app-wide activity stack; onDestroy pops it, so the two
		// calls must stay paired.
		ActivityManager.getInstance().pushActivity(OrdersInfoActivity.this);
		initView();
		initLoading();
	}

	private void initView() {
		// The "id" extra must be a decimal integer string: "42" gives id 42, while a missing or
		// non-numeric extra makes valueOf throw and onCreate fails before any view is set up.
		id = Integer.valueOf(getIntent().getStringExtra("id"));
		
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.have_took_the_order_info));
		orders_info_kefu = (RelativeLayout) findViewById(R.id.orders_info_kefu);
		orders_info_kefu.setOnClickListener(this);
		orders_info_head = (ImageView) findViewById(R.id.orders_info_head);
		orders_info_vip_image = (ImageView) findViewById(R.id.orders_info_vip_image);
		orders_info_name = (TextView) findViewById(R.id.orders_info_name);
		orders_info_time = (TextView) findViewById(R.id.orders_info_time);
		orders_info_number = (TextView) findViewById(R.id.orders_info_number);
		orders_info_bigPrice = (TextView) findViewById(R.id.orders_info_bigPrice);
		orders_info_period = (TextView) findViewById(R.id.orders_info_period);
		orders_info_remark = (TextView) findViewById(R.id.orders_info_remark);
		orders_info_gridview = (GridView) findViewById(R.id.orders_info_gridview);
		orders_info_vip_tv = (TextView) findViewById(R.id.orders_info_vip_tv);
		orders_info_relative = (RelativeLayout) findViewById(R.id.orders_info_relative);
		orders_info_linear = (LinearLayout) findViewById(R.id.orders_info_linear);
		orders_info_period_tv = (TextView) findViewById(R.id.orders_info_period_tv);
	}
	
	private void initLoading() {
		// The content stays hidden until setData makes it visible, so a failed or non-zero offer
		// response never shows an empty form.
		orders_info_relative.setVisibility(View.GONE);
		mDialog = LoadingDialogUtils.createLoadingDialog(OrdersInfoActivity.this, getString(R.string.wait_loading));
		// Posting rather than calling directly runs initDatas on a later pass of the main loop,
		// after onCreate returns and the dialog exists.
		handler.post(runLoading);
	}
	
	private final Runnable runLoading = new Runnable() {//加载数据
		public void run() {
			initDatas();
		}
	};
	
	/**
	 * Both requests run at once with no order between them; the offer request closes the dialog
	 * when it finishes, and only a successful offer response shows the content. Offline, the
	 * dialog is closed and the retry view re-issues both requests when tapped.
	 */
	private void initDatas() {
		if (NetWorkUtils.isNetworkAvailable(OrdersInfoActivity.this)) {
			initMerchantInfo();//请求网络数据-商家信息
			initData();	//请求网络数据
		} else {
			LoadingDialogUtils.closeDialog(mDialog);
			orders_info_relative.setVisibility(View.GONE);
			NoNetWork noWork = new NoNetWork();
			noWork.NoNetWork(OrdersInfoActivity.this, orders_info_linear);
			noWork.setOnClick(new NoWorkInterface() {
				
				@Override
				public void initDatas() {
					initMerchantInfo();//请求网络数据-商家信息
					initData();	//请求网络数据
				}
			});
		}
	}
	
	/**
	 * 初始化商家信息
	 */
	private void initMerchantInfo() {
		RequestParams params = new RequestParams("https://app.seller-market.example/merchant/info");
		// Sends only the session header and no body.
		params.addHeader("sessionId", GlobalVariable.sessionId);
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A failure here is only logged, with no toast and no dialog close; the offer
				// request's onFinished closes the dialog.
				LogUtil.e(getString(R.string.store_information_failure) + ex.getMessage());

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.store_information_success) + result);
				parseJsonMerchantInfo(result);
			}
		});
	}
	/**
	 * 解析json-商家信息
	 */
	private void parseJsonMerchantInfo(String json) {
		try {
			// The response's code field is not read; whatever object sits under data is mapped. If
			// data is absent, obj is null, toString throws, and the catch leaves the header at its
			// layout defaults.
			JSONObject object = new JSONObject(Utils.formatSpecialString(json));
			
				JSONObject obj = object.optJSONObject("data");
				merchant = new Merchant();
				Gson gson = new Gson(); 
				merchant = gson.fromJson(obj.toString(),Merchant.class);
				setMerchantInfo();				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 赋值
	 */
	private void setMerchantInfo() {
		// The icon loads only for a non-empty URL; otherwise the layout's default image stays.
		if (merchant.getIconUrl()!=null && !merchant.getIconUrl().equals("")) 
			ImageLoader.getInstance().displayImage(merchant.getIconUrl(),orders_info_head,ImageLoaderUtils.initOptions());
		// A null or empty shop name falls back to the userName saved in preferences.
		if (merchant.getShopName()!=null && !merchant.getShopName().equals("")) 
			orders_info_name.setText(merchant.getShopName());
		else {
			String userName = SharedPreferencesFile.getString(OrdersInfoActivity.this, "userName");
			orders_info_name.setText(userName);
		}
		
		// Statuses 0, 1 and 3 all use the uncertified icon and base_color_3 with different labels;
		// only 2 gets the certified icon and the manager_authen colour. Any other value leaves the
		// badge as the layout has it.
		if (merchant.getStatus()==0) {//未认证
			orders_info_vip_image.setImageResource(R.drawable.ic_uncertified_shop);
			orders_info_vip_tv.setText(getString(R.string.orders_info_tv1));
			orders_info_vip_tv.setTextColor(getResources().getColor(R.color.base_color_3));
			
		} else if (merchant.getStatus()==1) {//审核中
			orders_info_vip_image.setImageResource(R.drawable.ic_uncertified_shop);
			orders_info_vip_tv.setText(getString(R.string.orders_info_tv2));
			orders_info_vip_tv.setTextColor(getResources().getColor(R.color.base_color_3));
			
		} else if (merchant.getStatus()==2) {//已认证
			orders_info_vip_image.setImageResource(R.drawable.ic_certified_shop);
			orders_info_vip_tv.setText(getString(R.string.orders_info_tv3));
			orders_info_vip_tv.setTextColor(getResources().getColor(R.color.manager_authen));
			
		} else if (merchant.getStatus()==3) {//未通过
			orders_info_vip_image.setImageResource(R.drawable.ic_uncertified_shop);
			orders_info_vip_tv.setText(getString(R.string.orders_info_tv4));
			orders_info_vip_tv.setTextColor(getResources().getColor(R.color.base_color_3));
		}
	}
	
	private void initData() {
		RequestParams params = new RequestParams(RequestAddress.OFFER);
		JSONObject json = new JSONObject();
		try {
			// For id 42 the body part is {"demandId":42}, sent as a "json" field of type
			// application/json alongside the session header.
			json.put("demandId", id);
			params.addHeader("sessionId", GlobalVariable.sessionId);
			params.addBodyParameter("json",json.toString(),"application/json");			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(getString(R.string.orders_info_tv5) + ex.getMessage());
				// Network or HTTP failures show a generic error toast; the content stays hidden.
				ToastUtils.show(OrdersInfoActivity.this, getString(R.string.network_error));
			}

			@Override
			public void onFinished() {
				// Runs after both success and error, so the dialog closes whichever way this
				// request ends.
				LoadingDialogUtils.closeDialog(mDialog);
			}

			@Override
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.orders_info_tv6) + result);
				parseJson(result);
			}
		});
	}
	
	private void parseJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			// Code "0" fills the screen, "1" shows the server message, "-9" logs out and then
			// shows the message. Any other code, and any request error, leaves the content hidden;
			// onFinished closes the loading dialog.
			if (object.getString("code").equals("0")) {
				JSONObject obj = object.optJSONObject("data");
				offer = new Offer();
				Gson gson = new Gson(); 
				// If data is missing, obj is null and toString throws into the catch, so setData
				// is skipped and the content stays hidden.
				offer = gson.fromJson(obj.toString(),Offer.class);	
				setData();
			} else if (object.getString("code").equals("1")) {
				ToastUtils.show(OrdersInfoActivity.this, object.getString("message"));
			} else if (object.getString("code").equals("-9")) {
				RequestUtils.logout(OrdersInfoActivity.this);
				ToastUtils.show(OrdersInfoActivity.this, object.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 赋值
	 */
	private void setData() {
		// Number and unit are joined with no space: num 5 and bigUnit "kg" give "5kg".
		orders_info_number.setText(offer.getNum() + "" + offer.getBigUnit());
		DecimalFormat df = new DecimalFormat("0.00");
		// The "0.00" pattern always shows two decimals: a bigPrice of 12.5 with unit "kg" becomes
		// "¥ 12.50 / kg", and 3 becomes "¥ 3.00 / kg".
		orders_info_bigPrice.setText("¥ "+df.format(offer.getBigPrice()) + " / " + offer.getBigUnit());
		// Source 0 shows a fixed spot-goods text; source 1 shows deliveryTime followed by the
		// orders_info_tv8 suffix, so 7 gives "7" plus that suffix. Any other value keeps the
		// layout's labels.
		if (offer.getSources() == 0) {  //0:现货,1期货
			orders_info_period_tv.setText(getString(R.string.ordersinfo_soucre));
			orders_info_period.setText(getString(R.string.orders_info_tv7));
		} else if (offer.getSources() == 1) {  
			orders_info_period_tv.setText(getString(R.string.delivery_time));
			orders_info_period.setText(offer.getDeliveryTime() + getString(R.string.orders_info_tv8));
		}
		// A null or empty remark leaves the layout's placeholder text.
		if (offer.getRemark()!=null && !offer.getRemark().equals("")) 
			orders_info_remark.setText(offer.getRemark());
 
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// parse(String) reads from the start and ignores trailing text, so reformatting with
			// the same pattern keeps only the year-month-day part of a longer timestamp. A null or
			// unparseable date is caught and the time field keeps its layout text.
			Date date = sdf.parse(offer.getCreateDate());
			orders_info_time.setText(sdf.format(date));//发布时间
		} catch(Exception e) {
			e.printStackTrace();
		}
		// The picture grid becomes visible only when picUrls is non-empty; otherwise it keeps the
		// visibility set in the layout.
		if (offer.getPicUrls()!=null && !offer.getPicUrls().equals("")) {
			MyGridViewAdapter mAdapter = new MyGridViewAdapter(OrdersInfoActivity.this, offer.getPicUrls());
			orders_info_gridview.setAdapter(mAdapter);
			orders_info_gridview.setVisibility(View.VISIBLE);
		}
		// Closes the loading dialog before the content shows; onFinished closes it on every path.
		LoadingDialogUtils.closeDialog(mDialog);
		orders_info_relative.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.orders_info_kefu://联系客服
			phoneDialog();
			break;

		default:
			break;
		}
	}
	
	private void phoneDialog() {
		// Reuses the exit-dialog layout: its title shows the support phone title and its confirm
		// button is relabelled as the call button.
		View view = LayoutInflater.from(OrdersInfoActivity.this).inflate(R.layout.dialog_exit, null); 
		final MyDialog builder =new MyDialog(OrdersInfoActivity.this,0,0,view,R.style.dialog);
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		dialog_title.setText(GlobalVariable.kefu_phone_title);
		dialog_title.setGravity(Gravity.CENTER);
		TextView dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);//取消按钮
		TextView dialog_ascertain = (TextView) view.findViewById(R.id.dialog_ascertain);//电话
		dialog_ascertain.setText(getString(R.string.phone_call));
		dialog_ascertain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.dismiss();
				// ACTION_CALL dials at once, so the app must hold the CALL_PHONE permission;
				// without it startActivity throws a SecurityException. The dialog is dismissed
				// first so it is gone when the user returns.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + GlobalVariable.kefu_phone));
                startActivity(intent);  
			}
		});
		dialog_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		builder.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry pushed in onCreate so the stack does not keep a destroyed activity.
		ActivityManager.getInstance().popActivity(OrdersInfoActivity.this);
	}
	
	/**
	 * Static, holding only a WeakReference, so work queued on the main looper does not keep a
	 * finished activity reachable through the handler.
	 */
	private static class myHandler extends Handler {
		private final WeakReference<OrdersInfoActivity> mActivity;

		public myHandler(OrdersInfoActivity activity) {
			mActivity = new WeakReference<OrdersInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mActivity.get();
		}
	}
}
