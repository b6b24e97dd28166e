/*
 * Shows a shop verification form and posts it to the server. Shop name, area, address, phone and
 * an existing licence URL are prefilled from the launching Intent, and a status extra of "1" or
 * "2" locks the form. Tapping the licence image opens an album-or-camera popup. The chosen bitmap
 * comes back through onActivityResult, which displays it and calls upload(); upload() stores the
 * returned image id in busiLicen. submit() checks the fields, then sends them as one JSON body
 * together with the sessionId header.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.ImageLoaderUtils;
import cn.calberia.CalbeRiaSeller.util.LoadingDialogUtils;
import cn.calberia.CalbeRiaSeller.util.PopupWindowUtils;
import cn.calberia.CalbeRiaSeller.util.RequestAddress;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.SelectPicUtil;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.autolayout.AutoLayoutActivity;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 店铺认证：店铺名称、所在地区、详细地址、联系电话和营业执照照片
 */
public class AuthenticationActivity extends AutoLayoutActivity implements View.OnClickListener {
	private ImageView title_back;
	private TextView title_name;
	private EditText auth_shopname, auth_area, auth_address, auth_telno;
	private ImageView auth_licence;
	private TextView auth_submit;
	private View bg_view;
	/**
	 * Loading dialog for the request in flight: created just before each post and closed in that
	 * request's onFinished.
	 */
	private Dialog mDialog;
	/** 已有的营业执照地址（来自店铺信息） */
	private String busiLicenUrl;
	/** 新上传的营业执照图片ID，0为未上传 */
	private int busiLicen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication);
		// Pushed onto the app's activity stack here and popped in onDestroy, so the two calls must
		// stay paired.
		ActivityManager.getInstance().pushActivity(this);
		initView();
	}

	private void initView() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("店铺认证");
		auth_shopname = (EditText) findViewById(R.id.auth_shopname);
		auth_area = (EditText) findViewById(R.id.auth_area);
		auth_address = (EditText) findViewById(R.id.auth_address);
		auth_telno = (EditText) findViewById(R.id.auth_telno);
		auth_licence = (ImageView) findViewById(R.id.auth_licence);
		auth_licence.setOnClickListener(this);
		auth_submit = (TextView) findViewById(R.id.auth_submit);
		auth_submit.setOnClickListener(this);
		bg_view = findViewById(R.id.bg_view);

		// Every extra may be missing; a null string shows as an empty field, and a null
		// busiLicenUrl means submit() demands a fresh upload.
		Intent intent = getIntent();
		busiLicenUrl = intent.getStringExtra("busiLicenUrl");
		auth_shopname.setText(intent.getStringExtra("shopName"));
		auth_area.setText(intent.getStringExtra("area"));
		auth_address.setText(intent.getStringExtra("address"));
		auth_telno.setText(intent.getStringExtra("telNo"));
		if (!TextUtils.isEmpty(busiLicenUrl)) {
			ImageLoader.getInstance().displayImage(busiLicenUrl, auth_licence, ImageLoaderUtils.initOptions());
		}
		// 审核中(1)或已认证(2)时只能查看，提交按钮显示认证状态
		String status = intent.getStringExtra("status");
		// Comparing with the literal first keeps a null status safe; null or any other value, e.g.
		// "3", leaves the form editable.
		if ("1".equals(status) || "2".equals(status)) {
			auth_submit.setText(getString("1".equals(status) ? R.string.checking : R.string.have_authenticated));
			auth_submit.setEnabled(false);
			auth_shopname.setEnabled(false);
			auth_area.setEnabled(false);
			auth_address.setEnabled(false);
			auth_telno.setEnabled(false);
			auth_licence.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.auth_licence:
			// The listener is attached right after the popup is shown; album and camera both
			// return their image through onActivityResult.
			PopupWindowUtils.showPopupWindow(this, v, bg_view);
			new PopupWindowUtils().setOnPopClickListener(new PopupWindowUtils.OnPopClickListener() {
				@Override
				public void onPictureClick() {
					SelectPicUtil.getByAlbum(AuthenticationActivity.this);
				}

				@Override
				public void onCameraClick() {
					SelectPicUtil.getByCamera(AuthenticationActivity.this);
				}
			});
			break;
		case R.id.auth_submit:
			submit();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null bitmap changes nothing, so the previous image and busiLicen stay as they were.
		Bitmap bm = SelectPicUtil.onActivityResult(this, requestCode, resultCode, data, 720, 480, 3, 2);
		if (bm != null) {
			auth_licence.setImageBitmap(bm);
			// upload() sends SelectPicUtil.file, so it is started only after the utility has
			// returned a bitmap.
			upload();
		}
	}

	// 上传营业执照图片，取回图片ID
	private void upload() {
		mDialog = LoadingDialogUtils.createLoadingDialog(this, getString(R.string.upload_loading));
		RequestParams params = new RequestParams(RequestAddress.UPLOAD_IMAGE);
		params.addBodyParameter("file", SelectPicUtil.file);
		// The image goes as a multipart part named "file", with the session id in a header like
		// every other request here.
		params.setMultipart(true);
		params.addHeader("sessionId", GlobalVariable.sessionId);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.success_to_upload) + result);
				try {
					JSONObject all = new JSONObject(result);
					// Code "0" keeps data.id; optInt yields 0 when id is absent, which submit()
					// reads as "nothing uploaded". "1" shows the server message, "-9" logs out
					// first, and any other code is ignored. A missing "code" throws and is only
					// printed.
					if (all.getString("code").equals("0")) {
						busiLicen = all.getJSONObject("data").optInt("id");
					} else if (all.getString("code").equals("1")) {
						ToastUtils.show(AuthenticationActivity.this, all.getString("message"));
					} else if (all.getString("code").equals("-9")) {
						RequestUtils.logout(AuthenticationActivity.this);
						ToastUtils.show(AuthenticationActivity.this, all.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(getString(R.string.fail_to_upload) + ex.getMessage());
				ToastUtils.show(AuthenticationActivity.this, getString(R.string.fail_to_upload));
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// onFinished follows success, error and cancel alike, so the dialog closes in
				// every case.
				LoadingDialogUtils.closeDialog(mDialog);
			}
		});
	}

	// 提交认证信息
	private void submit() {
		// Values are trimmed, so a field holding only spaces counts as empty in the check below.
		String shopName = auth_shopname.getText().toString().trim();
		String area = auth_area.getText().toString().trim();
		String address = auth_address.getText().toString().trim();
		String telNo = auth_telno.getText().toString().trim();
		if (TextUtils.isEmpty(shopName) || TextUtils.isEmpty(area) || TextUtils.isEmpty(address)
				|| TextUtils.isEmpty(telNo)) {
			ToastUtils.show(this, "请填写完整的店铺信息");
			return;
		}
		// Passes when either a new id exists or the launch supplied a licence URL; with busiLicen
		// 0 and a URL present, the request goes out without busiLicen.
		if (busiLicen == 0 && TextUtils.isEmpty(busiLicenUrl)) {
			ToastUtils.show(this, "请上传营业执照");
			return;
		}
		mDialog = LoadingDialogUtils.createLoadingDialog(this, getString(R.string.wait_loading));
		RequestParams params = new RequestParams(RequestAddress.MERCHANT_AUTH);
		try {
			JSONObject json = new JSONObject();
			json.put("shopName", shopName);
			json.put("area", area);
			json.put("address", address);
			json.put("telNo", telNo);
			// 未重新上传时不传，沿用已有的营业执照
			if (busiLicen != 0) {
				json.put("busiLicen", busiLicen);
			}
			params.addHeader("sessionId", GlobalVariable.sessionId);
			// The whole form travels as one body parameter named "json", typed application/json.
			params.addBodyParameter("json", json.toString(), "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.success) + result);
				try {
					JSONObject all = new JSONObject(result);
					if (all.getString("code").equals("0")) {
						ToastUtils.show(AuthenticationActivity.this, "提交成功，请等待审核");
						// The activity closes on success without setting a result code.
						finish();
					} else if (all.getString("code").equals("1")) {
						ToastUtils.show(AuthenticationActivity.this, all.getString("message"));
					} else if (all.getString("code").equals("-9")) {
						RequestUtils.logout(AuthenticationActivity.this);
						ToastUtils.show(AuthenticationActivity.this, all.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(getString(R.string.failure) + ex.getMessage());
				ToastUtils.show(AuthenticationActivity.this, getString(R.string.network_error));
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				LoadingDialogUtils.closeDialog(mDialog);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().popActivity(this);
	}
}
