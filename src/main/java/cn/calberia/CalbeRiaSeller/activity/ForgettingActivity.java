/*
 * Drives a password reset screen that checks the entered phone, sends an SMS code, resets the
 * password and then logs in with the new password. On creation it fetches an RSA public key. Text
 * edits revalidate the phone, password and code fields and turn the buttons on or off. Tapping the
 * code button runs check(), which calls getRegisterCode() only when the server says the phone is
 * registered. A successful send starts a 60-second countdown. Tapping reset runs resetPwd(), which
 * chains into login() on success. login() saves the credentials and session id and opens
 * MainActivity.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.RSAKeys;
import cn.calberia.CalbeRiaSeller.util.RequestAddress;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.SharedPreferencesFile;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;

import com.zhy.autolayout.AutoLayoutActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressLint("ResourceAsColor")
public class ForgettingActivity extends AutoLayoutActivity implements View.OnClickListener,
		TextWatcher {
	private EditText forget_code, forget_passwd, forget_phone;
	private ImageView forget_psswd_hide, title_back;
	private TextView forget_code_tv, title_name, forget_reset;

	/**
	 * Created the first time a code is sent, then reused; start() on the same instance restarts
	 * the 60-second countdown.
	 */
	private SmsCodeCount sms;
	/**
	 * phone, pwd and code are refreshed by afterTextChanged on every edit, so requests send
	 * whatever was last typed. publicKey stays null until initData's response sets it.
	 */
	private String publicKey, phone, pwd, pwdrsa, code;

	/**
	 * isClick stops repeat code requests: it is cleared before check() and set again only on a
	 * failure path or when the countdown ends. isHidden is true while the password is masked.
	 */
	private boolean isClick = true, isHidden = true;
	/**
	 * Set by afterTextChanged; the reset button turns blue only when all three are true at once.
	 */
	private boolean phoneCorrect = false, pwdCorrect = false,
			codeCorrect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_activity);
		// Registered with the shared activity stack here and removed in onDestroy, so the two
		// calls must stay paired.
		ActivityManager.getInstance().pushActivity(this);
		initView();
		initData();

	}

	private void initView() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);

		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.find_password_back));

		forget_code_tv = (TextView) findViewById(R.id.forget_code_tv);
		forget_reset = (TextView) findViewById(R.id.forget_reset);
		forget_code = (EditText) findViewById(R.id.forget_code);

		forget_passwd = (EditText) findViewById(R.id.forget_passwd);
		forget_phone = (EditText) findViewById(R.id.forget_phone);
		forget_psswd_hide = (ImageView) findViewById(R.id.forget_psswd_hide);
		forget_psswd_hide.setOnClickListener(this);

		// One watcher serves all three fields, so an edit in any field revalidates every field.
		forget_phone.addTextChangedListener(this);
		forget_passwd.addTextChangedListener(this);
		forget_code.addTextChangedListener(this);

	}

	/**
	 * Fetches the public key used by resetPwd() and login(); if this fails, publicKey stays null
	 * for the whole screen.
	 */
	private void initData() {
		RequestParams params = new RequestParams(
				"https://app.seller-api.example/rsa");

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.success_to_get_the_public_key)
						+ result);
				try {
					JSONObject all = new JSONObject(result);
					// Responses use a code string: "0" is success, "1" shows the server message,
					// "-9" calls RequestUtils.logout before showing the message. Other codes are
					// ignored.
					if (all.getString("code").equals("0")) {
						publicKey = all.getString("data");
					} else if (all.getString("code").equals("1")) {
						ToastUtils.show(ForgettingActivity.this,
								all.getString("message"));
					} else if (all.getString("code").equals("-9")) {
						RequestUtils.logout(ForgettingActivity.this);
						ToastUtils.show(ForgettingActivity.this,
								all.getString("message"));

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(getString(R.string.fail_to_get_the_public_key)
						+ ex.getMessage());
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.forget_code_tv:
			// While a check or countdown is running, isClick is false and further taps are
			// ignored.
			if (isClick) {
				isClick = false;
				check();
			}
			break;
		case R.id.forget_psswd_hide:
			if (isHidden) {
				isHidden = false;
				forget_psswd_hide.setImageResource(R.drawable.ic_viewable);
				forget_passwd
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());// 密码可见
			} else {
				isHidden = true;
				forget_psswd_hide.setImageResource(R.drawable.ic_unviewable);
				forget_passwd
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());// 密码不可见
			}
			forget_passwd.setSelection(forget_passwd.getText().length());// 切换光标到最后

			break;
		case R.id.forget_reset:
			resetPwd();
			break;
		default:
			break;
		}
	}

	// 检验手机号

	private void check() {
		// Asks the server about the phone with type 1. Code "0" means no such account, so no SMS
		// is sent.
		RequestParams params = new RequestParams(RequestAddress.CHECK);
		JSONObject json = new JSONObject();
		try {

			json.put("loginName", phone);
			json.put("type", 1);
			params.addBodyParameter("json", json.toString(),
					"application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.e("校验成功" + result);
				try {
					JSONObject all = new JSONObject(result);
					if (all.getString("code").equals("0")) {
						isClick = true;
						ToastUtils.show(ForgettingActivity.this, "账号不存在");
					} else if (all.getString("code").equals("1")) {
						// The SMS is sent only when code "1" carries this exact message text; any
						// other code-"1" message is shown and the button is unlocked again.
						if (all.getString("message").equals("该手机号已被注册")) {
							getRegisterCode();
						} else {
							isClick = true;
							ToastUtils.show(ForgettingActivity.this,
									all.getString("message"));
						}

					} else if (all.getString("code").equals("-9")) {
						isClick = true;
						RequestUtils.logout(ForgettingActivity.this);

						ToastUtils.show(ForgettingActivity.this,
								all.getString("message"));

					}

				} catch (Exception e) {
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

				LogUtil.e("校验失败" + ex.getMessage());
				isClick = true;
				ToastUtils.show(ForgettingActivity.this, ex.getMessage());

			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	// 重设密码
	private void resetPwd() {
		// Encrypts the typed password with the fetched public key and posts it with the phone and
		// SMS code; it relies on initData having stored publicKey first.
		RequestParams params = new RequestParams(
				"https://app.seller-api.example/pwd/reset");
		JSONObject json = new JSONObject();
		try {

			pwdrsa = RSAKeys.encryptByPublicKey(pwd, publicKey);
			json.put("type", 1);
			json.put("phone", phone);
			json.put("code", code);
			json.put("pwd", pwdrsa);
			params.addBodyParameter("json", json.toString(),
					"application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.success_to_reset)
						+ result);
				try {
					JSONObject all = new JSONObject(result);
					if (all.getString("code").equals("0")) {
						// A reset does not log the user in by itself, so a separate login request
						// follows with the same phone and password.
						login();
					} else if (all.getString("code").equals("1")) {
						ToastUtils.show(ForgettingActivity.this,
								all.getString("message"));

					} else if (all.getString("code").equals("-9")) {
						RequestUtils.logout(ForgettingActivity.this);

						ToastUtils.show(ForgettingActivity.this,
								all.getString("message"));

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

				LogUtil.e(getString(R.string.fail_to_reset) + ex.getMessage());
				ToastUtils.show(ForgettingActivity.this, ex.getMessage());

			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	/**
	 * Encrypts pwd again with the same key and posts it; on code "0" the "data" field is taken as
	 * the session id.
	 */
	public void login() {
		RequestParams params = new RequestParams("https://app.seller-api.example/login");
		JSONObject json = new JSONObject();
		try {
			pwdrsa=RSAKeys.encryptByPublicKey(pwd,publicKey);
			json.put("type",1);
			json.put("phone", phone);
			json.put("pwd", pwdrsa);
			params.addBodyParameter("json", json.toString(),
					"application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// the response carries the session id, so it is not logged
				LogUtil.e(getString(R.string.success_to_login));
				try {
					JSONObject all = new JSONObject(result);
					if (all.getString("code").equals("0")) {
						String sessionId =all.getString("data");

						// Saves the phone, the plain typed password and the session id, then
						// replaces this screen with MainActivity.
						SharedPreferencesFile.setString(
								ForgettingActivity.this, "userName", phone);
						SharedPreferencesFile.setString(
								ForgettingActivity.this, "passWord", pwd);
						SharedPreferencesFile.setString(
								ForgettingActivity.this, "sessionId", sessionId);
						Intent it = new Intent(ForgettingActivity.this,
								MainActivity.class);
						startActivity(it);
						finish();
						
					} else if (all.getString("code").equals("1")) {
						ToastUtils.show(ForgettingActivity.this,
								all.getString("message"));

					} else if (all.getString("code").equals("-9")) {
						RequestUtils.logout(ForgettingActivity.this);

						ToastUtils.show(ForgettingActivity.this,
								all.getString("message"));

					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(getString(R.string.fail_to_login) + ex.getMessage());
				ToastUtils.show(ForgettingActivity.this, ex.getMessage());
			}
			@Override
			public void onCancelled(CancelledException cex) {
			}
			@Override
			public void onFinished() {
			}
		});
	}

	// 获取验证码
	private void getRegisterCode() {
		// Requests an SMS with messageType 1 for the checked phone. Only a code "0" reply starts
		// the countdown; other replies unlock the button at once.
		RequestParams params = new RequestParams("https://app.seller-api.example/send");
		JSONObject json = new JSONObject();
		try {
			json.put("phone", phone);
			json.put("messageType", 1);
			params.addBodyParameter("json", json.toString(),
					"application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.success_to_send) + result);
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getString("code").equals("0")) {
						ToastUtils.show(ForgettingActivity.this, "发送成功");
						if (sms == null) {
							sms = new SmsCodeCount(60000, 1000);
						}
						// isClick stays false here, so the button stays locked until onFinish.
						sms.start();
					} else if (obj.getString("code").equals("1")) {
						isClick = true;
						ToastUtils.show(ForgettingActivity.this,
								obj.getString("message"));

					} else if (obj.getString("code").equals("-9")) {
						isClick = true;
						RequestUtils.logout(ForgettingActivity.this);

						ToastUtils.show(ForgettingActivity.this,
								obj.getString("message"));

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(getString(R.string.fail_to_send)
						+ ex.getMessage());
				isClick = true;
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	// 短信倒计时
	class SmsCodeCount extends CountDownTimer {
		/***
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public SmsCodeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		/***
		 * 倒计时结束执行
		 */
		@Override
		public void onFinish() {
			// Re-enables the code button and clears the tap lock once the 60 seconds are up.
			forget_code_tv.setText(getString(R.string.get_it_again));
			forget_code_tv.setEnabled(true);
			isClick = true;
		}

		/***
		 * 倒计时过程中执行
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, truncated: with 59500 ms remaining, 59500 / 1000 gives "59s"
			// followed by the again text.
			forget_code_tv.setText(millisUntilFinished / 1000 + "s"
					+getString(R.string.get_it_again));
			forget_code_tv.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().popActivity(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// All three values are trimmed, so spaces at either end never count toward the length
		// checks.
		phone = forget_phone.getText().toString().trim();
		pwd = forget_passwd.getText().toString().trim();
		code = forget_code.getText().toString().trim();

		if (phone.length() > 0) {
			// Eleven digits, a 1 and then 3, 5 or 8: "13812345678" passes, while "12812345678"
			// fails on the second digit.
			if (phone.matches("[1][358]\\d{9}")) {
				phoneCorrect = true;

				// The code button gets its click listener only here, so taps do nothing until a
				// matching phone has been typed.
				forget_code_tv.setOnClickListener(this);
				forget_code_tv.setClickable(true);
				forget_code_tv.setTextColor(getResources().getColor(
						R.color.title_background));
			} else {
				forget_code_tv.setClickable(false);
				phoneCorrect=false;
				forget_code_tv.setTextColor(getResources().getColor(
						R.color.base_color_2));

			}
		}
		if (pwd.length() > 0) {
			// Six to eighteen ASCII letters or digits: "abc123" passes, while "abc12" is too short
			// and "abc_123" fails on the underscore.
			if (pwd.matches("^[A-Za-z0-9]{6,18}$")) {
				pwdCorrect = true;

			} else {
				pwdCorrect = false;

			}
		}
		if (code.length() > 0) {
			// Any four characters count as a valid code; the content is not checked.
			if (code.length() == 4) {
				codeCorrect = true;
			} else {
				codeCorrect = false;
			}
		}

		// All three flags are cleared once the button is enabled, so every later edit must prove
		// them again.
		if (phoneCorrect && pwdCorrect && codeCorrect) {
			phoneCorrect = false;
			pwdCorrect = false;
			codeCorrect = false;
			forget_reset.setOnClickListener(this);
			forget_reset.setClickable(true);

			forget_reset.setBackgroundResource(R.drawable.textview_bg_blue);
		} else {

			// The listener is attached in both branches; setClickable(false) is what blocks taps
			// while the fields are invalid.
			forget_reset.setOnClickListener(this);
			forget_reset.setClickable(false);

			forget_reset.setBackgroundResource(R.drawable.textview_btn_bg);
		}
	}

}
