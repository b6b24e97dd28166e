/*
 * Confirms a web (H5) QR code for the account saved on this device. On creation it requests an RSA
 * public key from the H5 endpoint and keeps it in publicKey. On submit, postScan sends the typed
 * code with the saved user name and the saved password encrypted with that key. The key request
 * and the submit are not ordered against each other: a submit made before the key arrives, or
 * after the key request failed, encrypts with whatever publicKey holds, null at first.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.LoadingDialogUtils;
import cn.calberia.CalbeRiaSeller.util.RSAKeys;
import cn.calberia.CalbeRiaSeller.util.RequestAddress;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.SharedPreferencesFile;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;

import com.zhy.autolayout.AutoLayoutActivity;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 二维码管理：输入网页（H5）二维码上的编码，以本机登录的账号在H5端确认，密码用H5端的公钥加密
 */
public class QRUploadActivity extends AutoLayoutActivity implements View.OnClickListener {
	private ImageView title_back;
	private TextView title_name;
	private EditText qr_upload_code;
	private TextView qr_upload_submit;
	private Dialog mDialog;
	/**
	 * Set only by a successful getPublicKey response; stays null until then and is never refreshed
	 * while the screen is open.
	 */
	private String publicKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_upload);
		ActivityManager.getInstance().pushActivity(this);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("二维码管理");
		qr_upload_code = (EditText) findViewById(R.id.qr_upload_code);
		qr_upload_submit = (TextView) findViewById(R.id.qr_upload_submit);
		qr_upload_submit.setOnClickListener(this);
		// Started at creation so the key is usually ready before the user finishes typing a code.
		getPublicKey();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.qr_upload_submit:
			// The code is trimmed; an empty code shows a prompt and sends nothing.
			String code = qr_upload_code.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				ToastUtils.show(this, "请输入二维码编码");
			} else {
				postScan(code);
			}
			break;
		}
	}

	// 获取H5端的公钥，用于加密密码
	private void getPublicKey() {
		// Unlike the other requests, this one carries no sessionId header and no body.
		x.http().post(new RequestParams(RequestAddress.RSA_H5), new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.success_to_get_the_public_key) + result);
				try {
					JSONObject all = new JSONObject(result);
					if (all.getString("code").equals("0")) {
						// The key is the plain "data" string of the response; codes "1" and "-9"
						// are handled as in the other requests.
						publicKey = all.getString("data");
					} else if (all.getString("code").equals("1")) {
						ToastUtils.show(QRUploadActivity.this, all.getString("message"));
					} else if (all.getString("code").equals("-9")) {
						RequestUtils.logout(QRUploadActivity.this);
						ToastUtils.show(QRUploadActivity.this, all.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A failure is only logged: no toast appears and publicKey keeps its previous
				// value.
				LogUtil.e(getString(R.string.fail_to_get_the_public_key) + ex.getMessage());
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	// 提交二维码编码，以本机账号确认H5端的扫码
	private void postScan(String code) {
		mDialog = LoadingDialogUtils.createLoadingDialog(this, getString(R.string.wait_loading));
		RequestParams params = new RequestParams(RequestAddress.POSTSCAN);
		try {
			JSONObject json = new JSONObject();
			json.put("code", code);
			// Phone and password are read from SharedPreferencesFile under "userName" and
			// "passWord", so they are whatever the login screen last saved there.
			json.put("phone", SharedPreferencesFile.getString(this, "userName"));
			// Encryption errors, like JSON errors, fall into the catch below, which only prints
			// them; the post is still sent with the params built so far.
			json.put("pwd", RSAKeys.encryptByPublicKey(SharedPreferencesFile.getString(this, "passWord"), publicKey));
			params.addHeader("sessionId", GlobalVariable.sessionId);
			params.addBodyParameter("json", json.toString(), "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtil.e("扫码提交" + result);
				try {
					JSONObject all = new JSONObject(result);
					if (all.getString("code").equals("0")) {
						ToastUtils.show(QRUploadActivity.this, all.getString("message"));
						// On success the input is cleared so the next code can be typed in; the
						// screen stays open.
						qr_upload_code.setText("");
					} else if (all.getString("code").equals("1")) {
						ToastUtils.show(QRUploadActivity.this, all.getString("message"));
					} else if (all.getString("code").equals("-9")) {
						RequestUtils.logout(QRUploadActivity.this);
						ToastUtils.show(QRUploadActivity.this, all.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(getString(R.string.failure) + ex.getMessage());
				ToastUtils.show(QRUploadActivity.this, getString(R.string.network_error));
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
		// Removes this screen from the activity stack it joined in onCreate.
		ActivityManager.getInstance().popActivity(this);
	}
}
