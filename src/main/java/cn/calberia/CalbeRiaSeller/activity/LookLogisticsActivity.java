/*
 * Shows either the payment voucher or the shipping record of one order, chosen by the state extra:
 * 1 means payment, any other value means shipping. onCreate reads orderId and state, and initView
 * relabels the captions for that mode. initData posts the order id to the matching endpoint with
 * the stored session header. A code "0" reply stores its data object in obj, and setData copies it
 * into the two text fields and the image. Tapping the image opens a full-screen dialog that
 * reloads the same voucherUrl from obj.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.ImageLoaderUtils;
import cn.calberia.CalbeRiaSeller.util.RequestAddress;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.autolayout.AutoLayoutActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LookLogisticsActivity extends AutoLayoutActivity implements View.OnClickListener {

	private ImageView title_back;  //查看物流的头部返回按钮

	private TextView title_name;   //查看物流的头部标题

	private ImageView logistics_imageview;  //物流图片view

	private TextView logistics_name;  //物流名称textview

	private TextView logistics_code;  //物流单号textview

	/**
	 * Holds the data object of the last successful reply; both setData and the zoom dialog read
	 * voucherUrl from it.
	 */
	private JSONObject obj;  //用于存储物流信息的json obj

	private int orderId; //订单id

	/**
	 * Any value other than 1 selects shipping mode, including the default 0 when the extra is
	 * absent.
	 */
	private int state;  //展示类型 1为付款信息

	private TextView logistics_name_tv;  //物流名称TV

	private TextView logistics_code_tv;   //物流单号 TV

	private TextView logistics_imageview_tv;  //物流图片 TV

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_logistics);
		ActivityManager.getInstance().pushActivity(this);
		Intent in = getIntent();
		// orderId arrives as a string extra and is parsed here. A missing or non-numeric value
		// makes Integer.valueOf throw a NumberFormatException.
		orderId = Integer.valueOf(in.getStringExtra("orderId"));
		state = in.getIntExtra("state", 0);
		initView();
		// initView runs before initData, so the captions are set before the reply fills the
		// fields.
		initData();
	}

	private void initView() { //初始化view 通过state判定状态 展示是付款记录还是物流信息
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);

		logistics_imageview = (ImageView) findViewById(R.id.logistics_imageview);
		logistics_imageview.setOnClickListener(this);

		logistics_name = (TextView) findViewById(R.id.logistics_name);
		logistics_code = (TextView) findViewById(R.id.logistics_code);
		logistics_name_tv = (TextView) findViewById(R.id.logistics_name_tv);
		logistics_code_tv = (TextView) findViewById(R.id.logistics_code_tv);
		logistics_imageview_tv = (TextView) findViewById(R.id.logistics_imageview_tv);

		title_name = (TextView) findViewById(R.id.title_name);
		// 1为付款界面 默认为查看物流界面
		if (state == 1) {
			title_name.setText(getString(R.string.pay_receipt));
			logistics_name_tv.setText(getString(R.string.pay_number));
			logistics_code_tv.setText(getString(R.string.pay_name));
			logistics_imageview_tv.setText(getString(R.string.pay_pictur));
		} else {
			// In shipping mode the name and code captions keep their layout text; only the title
			// and the picture caption change.
			title_name.setText(getString(R.string.look_logistics));
			logistics_imageview_tv.setText(getString(R.string.send_pictur));
		}
	}

	private void initData() {   //初始化订单物流/付款信息的详情  state = 1  判定是付款信息  否则是物流信息  
		RequestParams params = null;
		if (state == 1) {
			params = new RequestParams(RequestAddress.ORDERS_GET_PAYVOUCHER);
		} else {
			params = new RequestParams(RequestAddress.ORDERS_GET_LOGISTICS);
		}

		JSONObject json = new JSONObject();

		// 提交json数据
		try {
			json.put("orderId", orderId);
			// The stored session id is sent as a header with each lookup.
			params.addHeader("sessionId",GlobalVariable.sessionId);
			params.addBodyParameter("json", json.toString(), "application/json");

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both callbacks branch on state only to pick the log message; the result itself is
		// handled by parseJson.
		x.http().post(params,new org.xutils.common.Callback.CommonCallback<String>() {

						@Override
						public void onCancelled(
								org.xutils.common.Callback.CancelledException cex) {

						}

						@Override
						public void onError(Throwable throwable, boolean isOnCallback) {
							if (state == 1) {
								LogUtil.e(getString(R.string.fail_to_orders_manager_fukuan)
												+ throwable.getMessage());
							} else {
								LogUtil.e(getString(R.string.fail_to_orders_manager_fahuo)
												+ throwable.getMessage());
							}
						}

						@Override
						public void onFinished() {

						}

						@Override
						public void onSuccess(String result) {
							if (state == 1) {
								LogUtil.e(getString(R.string.success_to_orders_manager_fukuan)+ result);
							} else {
								LogUtil.e(getString(R.string.success_to_orders_manager_fahuo)
												+ result);
							}
							parseJson(result);
						}
					});
	}

	private void parseJson(String response) {

		try {
			org.json.JSONObject all = new org.json.JSONObject(response);
			// Code "0" fills the page; "1" shows the server message; "-9" logs out through
			// RequestUtils and shows the message. Other codes are ignored, and parse errors are
			// only printed.
			if (all.getString("code").equals("0")) {

				// optJSONObject returns null instead of throwing when data is missing or is not an
				// object.
				obj = all.optJSONObject("data");
				setData();

			} else if (all.getString("code").equals("1")) {
				ToastUtils.show(LookLogisticsActivity.this,all.getString("message"));

			} else if (all.getString("code").equals("-9")) {
				RequestUtils.logout(LookLogisticsActivity.this);
				ToastUtils.show(LookLogisticsActivity.this, all.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setData() {  //接收后台的返回结果，将付款记录/物流信息加到页面中
		try {
			if (state == 1) {
				// In payment mode, payNo goes into the name field and payName into the code field.
				// This matches initView, which puts pay_number over the name field and pay_name
				// over the code field.
				logistics_name.setText(obj.getString("payNo"));
				logistics_code.setText(obj.getString("payName"));
				// ImageLoader loads the voucher into the thumbnail asynchronously, using options
				// from ImageLoaderUtils.
				ImageLoader.getInstance().displayImage(obj.getString("voucherUrl"),
								logistics_imageview,ImageLoaderUtils.initOptions());

			} else {
				// In shipping mode, the company and code entries fill the two rows under the
				// layout's own captions.
				logistics_name.setText(obj.getString("company"));
				logistics_code.setText(obj.getString("code"));
				ImageLoader.getInstance().displayImage(obj.getString("voucherUrl"),
								logistics_imageview,ImageLoaderUtils.initOptions());

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.logistics_imageview:
			
			// 判断是否显示查看图片
			if (logistics_imageview.getDrawable() != null) {
				// The Black NoTitleBar theme makes the dialog cover the whole screen.
				final Dialog dialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar);
				
				View view = LayoutInflater.from(LookLogisticsActivity.this).inflate(R.layout.zoomimage, null);
				
				dialog.setContentView(view);
				dialog.show();
				
				// This local title_back belongs to the dialog layout and hides the field of the
				// same name; it only dismisses the dialog.
				ImageView title_back = (ImageView) view.findViewById(R.id.title_back);
				ImageView zoomimage = (ImageView) view.findViewById(R.id.zoomimage);
				
				title_back.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						dialog.dismiss();
					}
				});

				try {
					// Glide reloads the full image from obj's voucherUrl and shows the square logo
					// while loading or on failure. If reading the URL throws, the error is printed
					// and the dialog stays open without an image.
					Glide.with(this)
							.load(obj.getString("voucherUrl"))
							.placeholder(R.drawable.logo_square)
							.error(R.drawable.logo_square)
							.into(zoomimage);
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().popActivity(this);
	}
}
