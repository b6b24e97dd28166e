/*
 * Store information screen that fills its views from two requests chained in order. On create it
 * hides the details panel, shows a loading dialog and posts a Runnable that requests the user
 * profile. A successful profile response is mapped to User with Gson, and only then is the
 * merchant info requested. That response is mapped to Merchant, and setData fills the views from
 * both objects, closes the dialog and shows the panel. The phone row opens a confirmation dialog
 * that calls the customer service number held in GlobalVariable.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.bean.Merchant;
import cn.calberia.CalbeRiaSeller.bean.User;
import cn.calberia.CalbeRiaSeller.customView.MyDialog;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.ImageLoaderUtils;
import cn.calberia.CalbeRiaSeller.util.LoadingDialogUtils;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;
import cn.calberia.CalbeRiaSeller.util.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.autolayout.AutoLayoutActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 
 * 功能描述:商家信息
 *
 */
public class ShopInfoActivity extends AutoLayoutActivity implements OnClickListener {

	//头部返回按钮,中间控件
	private ImageView title_back;
	private TextView title_name;
	
	//店铺中间信息控件
	private ImageView shop_image,shop_bg,shop_icon;
	private TextView shop_mainBusi,shop_name;
	private LinearLayout linearLayout_collection,linearLayout_phone;
	
	//底部店铺详细信息
	private TextView shopinfo_name,shopinfo_address,shopinfo_person,shopinfo_phone,shopinfo_mainBusi;
	private RelativeLayout shopinfo_relative;
	
	/**
	 * Merchant mapped from the merchant info response; assigned only when that response's code is
	 * "0".
	 */
	private Merchant mc;
	/**
	 * User mapped by parseJson2 before initData starts the merchant request, so setData can read
	 * the contact name from it.
	 */
	private User u;
	
	//加载框
	private Dialog mDialog;
	
	/**
	 * Handler on the main looper; its handleMessage only calls the superclass, and its one use is
	 * posting runLoading.
	 */
	private final myHandler handler = new myHandler(this);
	/**
	 * Posted from initLoading, so info() runs on the main thread after onCreate has returned, not
	 * inside it.
	 */
	private final Runnable runLoading = new Runnable(){
		@Override
		public void run() {
			info();
		}
	};
	
	private static class myHandler extends Handler{
		/**
		 * The static handler keeps the activity only through a WeakReference, so it does not hold
		 * a strong reference to it.
		 */
		private final WeakReference<ShopInfoActivity> mActivity;
		public myHandler(ShopInfoActivity activity) {
			mActivity = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopinfo);
		ActivityManager.getInstance().pushActivity(this);
		initView();
		// initLoading uses shopinfo_relative, which initView assigns, so initView must run first.
		initLoading();
	}


	private void initView() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.store_info));
		
		//头部中间控件
		shop_image = (ImageView) findViewById(R.id.shop_image);
		shop_bg = (ImageView) findViewById(R.id.shop_bg);
		shop_icon = (ImageView) findViewById(R.id.shop_icon);
		shop_mainBusi = (TextView) findViewById(R.id.shop_mainBusi);
		shop_name = (TextView) findViewById(R.id.shop_name);
		linearLayout_collection = (LinearLayout) findViewById(R.id.linearLayout_collection);
		linearLayout_phone = (LinearLayout) findViewById(R.id.linearLayout_phone);
		linearLayout_collection.setOnClickListener(this);
		linearLayout_phone.setOnClickListener(this);
		
		//店铺底部信息
		shopinfo_name = (TextView) findViewById(R.id.shopinfo_name);
		shopinfo_address = (TextView) findViewById(R.id.shopinfo_address);
		shopinfo_person = (TextView) findViewById(R.id.shopinfo_person);
		shopinfo_phone = (TextView) findViewById(R.id.shopinfo_phone);
		shopinfo_mainBusi = (TextView) findViewById(R.id.shopinfo_mainBusi);
		shopinfo_relative = (RelativeLayout) findViewById(R.id.shopinfo_relative);
	}
	
	
	private void initLoading() {
		// The details panel stays hidden until setData has filled every view and makes it visible.
		shopinfo_relative.setVisibility(View.GONE);
		// The dialog is closed either in setData after both responses succeed or in either
		// request's onError.
		mDialog = LoadingDialogUtils.createLoadingDialog(this, getString(R.string.wait_loading));
		handler.post(runLoading);
	}
	
	
	/**
	 * 
	 *@Description:获取个人信息接口
	 *
	 */
	private void info() {
		String httpUrl = "https://app.seller.example/user/get";
		RequestParams params = new RequestParams(httpUrl);
		params.addHeader("sessionId", GlobalVariable.sessionId);//添加header 
		// First request of the chain; its success goes to parseJson2, which starts the merchant
		// request.
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.personal_information_succeed) + result);
				parseJson2(result);
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(getString(R.string.personal_information_failure) + ex.getMessage());
				// On failure the loading dialog closes, and the details panel stays hidden because
				// setData never runs.
				LoadingDialogUtils.closeDialog(mDialog);
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onFinished() {
			}
		});
		
	}
	
	
	/**
	 * 
	 *@Description:解析个人信息
	 *@param response
	 */
	private void parseJson2(String response) {
		try {
			JSONObject all = new JSONObject(response);
			// Code "0" maps data to User and fetches merchant info; "1" shows the message; "-9"
			// calls RequestUtils.logout and then shows the message. Other codes and any exception
			// leave the screen as it is.
			if(all.getString("code").equals("0")){
				JSONObject object = all.optJSONObject("data");
				u = new User();
				Gson gson = new Gson();
				// Gson fills User from the data object's JSON text, matching JSON keys to User's
				// fields.
				u = gson.fromJson(object.toString(), User.class);
				initData();
			}else if(all.getString("code").equals("1")){
				ToastUtils.show(ShopInfoActivity.this, all.getString("message"));
			}else if(all.getString("code").equals("-9")){
				RequestUtils.logout(ShopInfoActivity.this);
				ToastUtils.show(ShopInfoActivity.this, all.getString("message"));
	         }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 
	 *@Description:获取店铺信息接口
	 *
	 */
	private void initData() {
		String httpUrl = "https://app.seller.example/merchant/info";
		RequestParams params = new RequestParams(httpUrl);
		params.addHeader("sessionId", GlobalVariable.sessionId);//添加header 
		// Second request of the chain, made only after the user profile was parsed; its success
		// goes to parseJson.
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.store_information_success) + result);
				parseJson(result);
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(getString(R.string.store_information_failure) + ex.getMessage());
				// On failure the dialog closes, and u stays set from the profile request.
				LoadingDialogUtils.closeDialog(mDialog);
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onFinished() {
			}
		});
	
	}


	/**
	 * 
	 *@Description: 解析店铺数据
	 *@param response
	 */
	private void parseJson(String response) {
		try {
			// Only the merchant response passes through Utils.formatSpecialString before parsing;
			// the user response in parseJson2 is parsed as received.
			JSONObject all = new JSONObject(Utils.formatSpecialString(response));
			if(all.getString("code").equals("0")){
				JSONObject obj = all.optJSONObject("data");
				mc = new Merchant();
				Gson gson = new Gson();
				mc = gson.fromJson(obj.toString(), Merchant.class);
				// setData reads both mc and u, so it runs only after both responses have been
				// mapped.
				setData();
			}else if(all.getString("code").equals("1")){
				ToastUtils.show(ShopInfoActivity.this, all.getString("message"));
			}else if(all.getString("code").equals("-9")){
				RequestUtils.logout(ShopInfoActivity.this);
				ToastUtils.show(ShopInfoActivity.this, all.getString("message"));
	        }
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}
	
	
	/**
	 * 
	 *@Description: 显示数据
	 *
	 */
	private void setData() {
		// Each field is applied only when it is non-null and non-empty, otherwise the view keeps
		// its layout value; the background is centre-cropped, with bg_shop_default as both
		// placeholder and error image.
		if (mc.getBackPicUrl() != null && !mc.getBackPicUrl().equals("")) {
			//获得商家背景
			Glide.with(ShopInfoActivity.this)
					.load(mc.getBackPicUrl()).centerCrop()
					.placeholder(R.drawable.bg_shop_default)
					.error(R.drawable.bg_shop_default)
					.priority(Priority.HIGH).into(shop_bg);
		}
		// The icon goes through Universal Image Loader with the display options from
		// ImageLoaderUtils, not through Glide as the background does.
		if (mc.getIconUrl() != null && !mc.getIconUrl().equals("")) {
			// 获得商家头像
			ImageLoader.getInstance().displayImage(mc.getIconUrl(), shop_icon, ImageLoaderUtils.initOptions());
		}
		// The shop name fills both the header and the details panel; the main business check below
		// does the same for its two views.
		if (mc.getShopName() != null && !mc.getShopName().equals("")) {
			// 获取商家店铺名称
			shop_name.setText(mc.getShopName());
			shopinfo_name.setText(mc.getShopName());
		}
		if (mc.getMainBusi() != null && !mc.getMainBusi().equals("")) {
			// 获取商家主营
			shop_mainBusi.setText(mc.getMainBusi());
			shopinfo_mainBusi.setText(mc.getMainBusi());
		}
		if (mc.getAddress() != null && !mc.getAddress().equals("")) {
			// 获取商家地址
			shopinfo_address.setText(mc.getAddress());
		}
		
		if (mc.getTelNo() != null && !mc.getTelNo().equals("")) {
			// 获取商家电话
			shopinfo_phone.setText(mc.getTelNo());
		}
		
		// The contact name comes from the User returned by info(), not from the merchant data.
		if (u.getName() != null && !u.getName().equals("")) {
			// 获取商家联系人
			shopinfo_person.setText(u.getName());
		}
		
		// 根据认证状态显示图标
		if (mc.getStatus() == 0) {
			// Only status 2 shows the certified icon; 0, 1 and 3 show the uncertified one, and any
			// other value leaves the layout's image.
			shop_image.setImageResource(R.drawable.ic_uncertified_shop);
		} else if (mc.getStatus() == 1) {
			shop_image.setImageResource(R.drawable.ic_uncertified_shop);
		} else if (mc.getStatus() == 2) {
			// 通过认证
			shop_image.setImageResource(R.drawable.ic_certified_shop);
		} else if (mc.getStatus() == 3) {
			shop_image.setImageResource(R.drawable.ic_uncertified_shop);
		}
		// The dialog closes and the panel appears only after every view above has been set.
		LoadingDialogUtils.closeDialog(mDialog);
		shopinfo_relative.setVisibility(View.VISIBLE);
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.linearLayout_collection:
			// The collection row shows a toast and does nothing else.
			ToastUtils.show(ShopInfoActivity.this, getString(R.string.no_collection_me));
			break;
		case R.id.linearLayout_phone:
			//调出电话
			this.phoneDialog();
			break;
		}
	}
	
	
	 /**
	  * 
	  *@Description:添加对话框
	  *
	  */
	private void phoneDialog() {
		// Reuses the exit dialog layout, with the customer service title and the confirm text
		// changed to the call label.
		View view= LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
		//自定义布局设置为dialog的内容
		final MyDialog builder = new MyDialog(this,0,0,view,R.style.dialog); 
		// 拨打提示,是,否布局
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		//布局设置为居中
		dialog_title.setText(GlobalVariable.kefu_phone_title);
		// Centres the title text inside the reused dialog layout.
		dialog_title.setGravity(Gravity.CENTER);
		TextView dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
		TextView dialog_ascertain = (TextView) view.findViewById(R.id.dialog_ascertain);
		//设置确认按钮文字为：呼叫
		dialog_ascertain.setText(getString(R.string.phone_call));
		dialog_ascertain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();//关闭dialog
				// ACTION_CALL places the call directly; Android requires the CALL_PHONE permission
				// for it, and startActivity throws SecurityException without it.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+GlobalVariable.kefu_phone));
				startActivity(intent);
			}
		});
		
		dialog_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog and places no call.
				builder.dismiss();//关闭dialog
			}
		});
		builder.show();
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the push in onCreate so ActivityManager no longer holds this screen.
		ActivityManager.getInstance().popActivity(ShopInfoActivity.this);
	}


}
