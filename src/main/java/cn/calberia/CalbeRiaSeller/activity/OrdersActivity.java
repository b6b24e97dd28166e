/*
 * Takes an order against a demand whose id arrives as an intent extra. The user picks spot or
 * order stock, a delivery period, prices, a unit, remarks and up to four pictures. On submit the
 * fields are checked, then any pictures are compressed when over 150 KB and uploaded one request
 * each. initData posts the order once the number of uploaded ids reaches the number of pictures.
 * The fields listids, sb and mDialog carry state between the tap, the upload callbacks and the
 * final post. The activity itself is the text watcher for the delivery field, attached only in
 * order mode.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.adapter.GridViewOrderAdapter;
import cn.calberia.CalbeRiaSeller.customView.MyDialog;
import cn.calberia.CalbeRiaSeller.popupwindow.PopupWindowUtil;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.EdittextUtils;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.LoadingDialogUtils;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;

import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrdersActivity extends AutoLayoutActivity implements OnClickListener,TextWatcher{

	private ImageView title_back;
	private TextView title_name;
	private TextView orders_jd;
	
	private TextView orders_xh,orders_dh;
	private View bg_view;
	private LinearLayout orders_bigunit_linear;
	private TextView orders_bigunit,orders_number;
	private GridView orders_image; 	//添加图片
	private GridViewOrderAdapter mAdapter;
	
	private EditText orders_hq,orders_hh;
	private EditText orders_price,orders_shearprice,orders_content;
	/**
	 * Request code for the picture picker, matched in onActivityResult.
	 */
	private static final int REQUEST_CAMERA_CODE = 11;
	/**
	 * sources is 0 for spot stock and 1 for order stock. It starts at 0, which matches the spot
	 * label highlighted in initView.
	 */
	private int id,sources;
	/**
	 * Server ids of uploaded pictures, added in the order their uploads answered. Its size is
	 * compared with imagePaths to tell when every upload is done.
	 */
	private List<String> listids = new ArrayList<String>();
	private String hq,hh,price,shearprice,content;
	private StringBuilder sb = new StringBuilder();
	
	private Dialog mDialog;
	/**
	 * Local paths of the chosen pictures, shared with the grid adapter, so changes show once
	 * setAdapter is called again.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.orders);
		ActivityManager.getInstance().pushActivity(this);
		
		// The extra must be a decimal integer string, since null or other text makes
		// Integer.valueOf throw and onCreate fail.
		id = Integer.valueOf(getIntent().getStringExtra("id"));
		initView();
	}

	private void initView() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.order_receiving));

		bg_view = findViewById(R.id.bg_view);
		
		orders_jd = (TextView) findViewById(R.id.orders_jd);
		orders_jd.setOnClickListener(this);
		
		orders_xh = (TextView) findViewById(R.id.orders_xh);
		orders_dh = (TextView) findViewById(R.id.orders_dh);
		orders_xh.setOnClickListener(this);
		orders_dh.setOnClickListener(this);
		orders_xh.setBackgroundResource(R.drawable.textview_circle_left);
		orders_xh.setTextColor(getResources().getColor(R.color.white));
		
		orders_bigunit_linear = (LinearLayout) findViewById(R.id.orders_bigunit_linear);
		orders_bigunit_linear.setOnClickListener(this);
		orders_bigunit = (TextView) findViewById(R.id.orders_bigunit);
		orders_number = (TextView) findViewById(R.id.orders_number);
		
		orders_image = (GridView) findViewById(R.id.orders_image); 
		
		orders_hq = (EditText) findViewById(R.id.orders_hq);
		// Spot mode is the default, so the delivery period is fixed at 0 and cannot be edited
		// until the order label is tapped.
		orders_hq.setText("0");
		orders_hq.setEnabled(false);
		orders_hh = (EditText) findViewById(R.id.orders_hh);
		orders_price = (EditText) findViewById(R.id.orders_price);
		orders_shearprice = (EditText) findViewById(R.id.orders_shearprice);
		EdittextUtils.setPricePoint(orders_price);
		EdittextUtils.setPricePoint(orders_shearprice);
		EdittextUtils.EditTextChange(orders_price);
		EdittextUtils.EditTextChange(orders_shearprice);
		orders_content = (EditText) findViewById(R.id.orders_content);
		
		orders_image.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new GridViewOrderAdapter(this, imagePaths);
		orders_image.setAdapter(mAdapter);
		orders_image.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The cell one past the last picture opens the multi-select picker, capped at four
				// and preloaded with the current paths, so its result is the whole new set. Any
				// other cell asks whether to delete that picture.
				if (position == imagePaths.size()) { 
					PhotoPickerIntent intent = new PhotoPickerIntent(OrdersActivity.this);
					intent.setSelectModel(SelectModel.MULTI);
					intent.setShowCarema(true);
					intent.setMaxTotal(4);
					intent.setSelectedPaths(imagePaths);
					startActivityForResult(intent, REQUEST_CAMERA_CODE);
				} else { 
					View vv = LayoutInflater.from(OrdersActivity.this).inflate(R.layout.dialog_exit, null);
					final MyDialog builder = new MyDialog(OrdersActivity.this, 0, 0, vv, R.style.dialog);
					TextView dialog_title = (TextView) vv.findViewById(R.id.dialog_title);
					dialog_title.setText("确定要删除图片？");
					TextView dialog_cancel = (TextView) vv.findViewById(R.id.dialog_cancel);
					TextView dialog_ascertain = (TextView) vv.findViewById(R.id.dialog_ascertain);

					dialog_ascertain.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							builder.dismiss();

							// position is the tapped cell, captured when the dialog was built, and
							// resetting the adapter redraws the grid.
							imagePaths.remove(position);
							orders_image.setAdapter(mAdapter);
						}
					});
					dialog_cancel.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							builder.dismiss();
						}
					});

					builder.show();
				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:// 返回
			finish();
			break;
		/**   现货：货期为0   **/
		case R.id.orders_xh:
			sources = 0;
			orders_xh.setBackgroundResource(R.drawable.textview_circle_left);
			orders_xh.setTextColor(getResources().getColor(R.color.white));
			orders_dh.setBackgroundColor(getResources().getColor(R.color.transparent));
			orders_dh.setTextColor(getResources().getColor(R.color.black));
			// Detached before writing "0" so that afterTextChanged does not clear it for starting
			// with a zero.
			orders_hq.removeTextChangedListener(this);
			orders_hq.setText("0");
			orders_hq.setEnabled(false);
			break;
		/**   订货：可填写货期   **/
		case R.id.orders_dh:
			sources = 1;
			orders_dh.setBackgroundResource(R.drawable.textview_circle_right);
			orders_dh.setTextColor(getResources().getColor(R.color.white));
			orders_xh.setBackgroundColor(getResources().getColor(R.color.transparent));
			orders_xh.setTextColor(getResources().getColor(R.color.black));
			// "1" is set before the watcher is attached, so it is not checked by afterTextChanged. It
			// is detached first so that a second tap does not attach it twice.
			orders_hq.removeTextChangedListener(this);
			orders_hq.setText("1");
			orders_hq.setEnabled(true);
			orders_hq.addTextChangedListener(this);
			break;
			
		case R.id.orders_bigunit_linear:
			// Whatever text orders_bigunit holds at submit time is what initData sends as bigUnit.
			PopupWindowUtil.showPopupWindowOrders(v,this,orders_bigunit_linear,orders_bigunit,orders_number,
					getString(R.string.meter),getString(R.string.kilogram),getString(R.string.code_unit));
			break;
			
		/**   接单   **/
		case R.id.orders_jd:
			hq = orders_hq.getText().toString().trim();
			hh = orders_hh.getText().toString().trim();
			price = orders_price.getText().toString().trim();
			shearprice = orders_shearprice.getText().toString().trim();
			content = orders_content.getText().toString().trim();
			// Delivery period, price and the num field are required and checked in that order, and
			// only the first empty one gets a toast. The code and remark fields are optional. In
			// spot mode hq is always "0", so the first check can only fail in order mode.
			if (TextUtils.isEmpty(hq)) {
				ToastUtils.show(this,getString(R.string.orders_jd_tv1));
			}else if(TextUtils.isEmpty(price)) {
				ToastUtils.show(this,getString(R.string.orders_jd_tv2));
			}else if(TextUtils.isEmpty(shearprice)) {
				ToastUtils.show(this,getString(R.string.orders_jd_tv3));
			}else{
				// This dialog is closed when initData answers, or when an upload fails.
				mDialog = LoadingDialogUtils.createLoadingDialog(this, getString(R.string.upload_loading));
				// Ids and the joined picIds of an earlier, failed submit are not sent again.
				listids.clear();
				sb.setLength(0);
				// With no pictures the order is posted at once; otherwise initData is reached from
				// the upload callback that adds the last id.
				if (imagePaths.size()==0) {
					//提交数据
					initData();
				}else{//先压缩并上传图片
					luBanCompress();
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 每次压缩一张，压缩好一张回调一次
	 */
	private void luBanCompress() {
		for (String path : imagePaths) {
			try {
				File file = new File(path);
				FileInputStream fis = new FileInputStream(file);
				// Size in whole kilobytes from available(). For example, a 400 KB file is
				// compressed to at most 150 KB and 1080 by 1920 pixels before upload, while a 120
				// KB file is uploaded as it is.
				int pictureSize = fis.available() / 1024;
				
				if (pictureSize>150) {
					Luban.get(this).load(file).setMaxSize(150).setMaxHeight(1920).setMaxWidth(1080)
							.putGear(4).launch(new OnCompressListener() {

						public void onSuccess(File file) {
                            //压缩成功后上传
							uploadImage(file);
						}

						public void onError(Throwable e) {
                            //压缩出现异常时调用
						}

						public void onStart() {
				
						}
					});
				}else if (pictureSize<=150) {
					uploadImage(file);
				}
				
			} catch (Exception e) {
				// A failure while opening one path is printed, and the loop goes on with the next
				// path.
				e.printStackTrace();
			}
		}
	}

	/** 上传图片实现 **/
	private void uploadImage(File file) {
		// One multipart request per picture, carrying the session id from GlobalVariable as a
		// header.
		RequestParams params = new RequestParams(
				"https://api.shop.example/file/upload");
		params.addBodyParameter("file", file);
		params.setMultipart(true);
		params.addHeader("sessionId", GlobalVariable.sessionId);
		
		x.http().post(params, new CommonCallback<String>() {
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.success_to_upload)+result);
				try {
					JSONObject all = new JSONObject(result);
					if (all.getString("code").equals("0")) { 
						int pid = all.getJSONObject("data").getInt("id");
						listids.add(pid+"");
						
						// Uploads run side by side, so this check passes in whichever callback
						// adds the final id; with three pictures initData runs when the third id
						// is added.
						if (imagePaths.size() == listids.size()) {
							//提交数据
							initData();
						}
					} else if (all.getString("code").equals("1")) {
						// Code 1 shows the server's message and -9 also logs the user out; both
						// close the loading dialog and end this submit.
						LoadingDialogUtils.closeDialog(mDialog);
						ToastUtils.show(OrdersActivity.this, all.getString("message"));
					} else if (all.getString("code").equals("-9")) {
						LoadingDialogUtils.closeDialog(mDialog);
						RequestUtils.logout(OrdersActivity.this);
						ToastUtils.show(OrdersActivity.this, all.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(getString(R.string.fail_to_upload)+ex.getMessage());
				LoadingDialogUtils.closeDialog(mDialog);
				ToastUtils.show(OrdersActivity.this, getString(R.string.network_error));
			}
			public void onCancelled(CancelledException cex) {}
			public void onFinished() {}
		});
	}

	/** 提交数据 **/
	private void initData() {
		RequestParams params = new RequestParams("https://api.shop.example/demand/createOrder");
		
		try {
			JSONObject json = new JSONObject();
			
			json.put("demandId", id);
			//提交图片集合
			for (String str : listids) {
				// Joins the ids with a trailing comma, which the substring below drops: ids 12 and
				// 15 give "12,15," and then "12,15". With no pictures sb stays empty and picIds is
				// left out.
				sb.append(str+",");
			}
			if (!TextUtils.isEmpty(sb.toString())) {
				json.put("picIds", sb.toString().substring(0, sb.toString().length() - 1));
			}
			json.put("sources", sources);
			//不必填
			if (!TextUtils.isEmpty(hh)) {
				json.put("code", hh);
			}
			//必填
			if (!TextUtils.isEmpty(hq)) {
				json.put("deliveryTime", hq);
			}
			if (!TextUtils.isEmpty(price)) {
				json.put("bigPrice", price);
			}
			if (!TextUtils.isEmpty(shearprice)) {
				json.put("num", shearprice);
			}
			
			//计量单位
			json.put("bigUnit", orders_bigunit.getText().toString());
			//备注
			if (!TextUtils.isEmpty(content)) {
				json.put("remark", content);
			}
			
			params.addHeader("sessionId", GlobalVariable.sessionId);
			// The whole order goes as one body part named json, with a JSON content type.
			params.addBodyParameter("json", json.toString(), "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		x.http().post(params, new CommonCallback<String>() {
			public void onSuccess(String result) {
				// Closed first on any answer, whatever code the server returns.
				LoadingDialogUtils.closeDialog(mDialog);
				LogUtil.e(getString(R.string.success_to_take_the_order)+result);
				try {
					JSONObject all = new JSONObject(result);
					if (all.getString("code").equals("0")) {
						ToastUtils.show(OrdersActivity.this, getString(R.string.success_to_take_the_order));
						// Result code 1001 marks a taken order for the activity that started this
						// one for a result.
						setResult(1001);
						finish();
					} else if (all.getString("code").equals("1")) {
						ToastUtils.show(OrdersActivity.this, all.getString("message"));
					} else if (all.getString("code").equals("-9")) {
						RequestUtils.logout(OrdersActivity.this);
						ToastUtils.show(OrdersActivity.this, all.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(getString(R.string.lose_to_take_the_order)+ex.getMessage());
				LoadingDialogUtils.closeDialog(mDialog);
				ToastUtils.show(OrdersActivity.this, getString(R.string.network_error));
			}
			public void onCancelled(CancelledException cex) {}
			public void onFinished() {}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA_CODE:
				// Only an OK result from the picker replaces the list, so cancelling keeps the
				// current pictures.
				this.imagePaths.clear();
				this.imagePaths.addAll(data.getStringArrayListExtra("select_result"));
				orders_image.setAdapter(mAdapter);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().popActivity(this);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			String str = orders_hq.getText().toString().trim();  
			
			// In order mode the period may not start with 0, so typing "0" or "05" clears the
			// field. The setText("") call fires this method again, and the empty text stops it
			// from going further.
			if (str.length()>0&&str.charAt(0) == '0') {
				orders_hq.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
