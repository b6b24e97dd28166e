/*
 * Signs a seller in with phone and password in two network steps. Tapping the login button first
 * fetches an RSA public key. Only when that reply has code "0" is the key stored and login()
 * called; login() validates the input, encrypts the password with the key and posts it with the
 * JPush registration ID. On a code "0" login reply, the phone, password and returned session id
 * are saved to shared preferences and the main screen replaces this one. Saved credentials fill in
 * the form on start, and the eye icon toggles password masking.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.RSAKeys;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.SharedPreferencesFile;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;
import cn.jpush.android.api.JPushInterface;

import com.zhy.autolayout.AutoLayoutActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends AutoLayoutActivity implements View.OnClickListener {
//管理 登录  忘记密码  注册界面
	private ImageView title_back;     //登录界面头部返回按钮
	private TextView title_name;      //登录界面头部标题
	private TextView login_register;  //注册按钮

	private EditText login_phone; //登录手机号
	private EditText login_psswd; //登录密码

	private ImageView login_psswd_hide; //切换密码显示/隐藏

	/**
	 * Starts true to match the masked field. Each tap on login_psswd_hide flips it and swaps the
	 * icon and the transformation together.
	 */
	private boolean isHidden = true; //密码当前是否处于隐藏状态

	private TextView login_dl; //登陆按钮

	private TextView login_forget; //忘记密码

	private SharedPreferencesFile sharedPreferencesFile;

	private String phone;
	private String pwd;
	private String pwdrsa;
	private String publicKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 键盘顶压内容
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.login_activity);
		// Paired with popActivity in onDestroy.
		ActivityManager.getInstance().pushActivity(this);
		initView();
	}

	private void initView() { //初始化界面控件
		title_back = (ImageView) findViewById(R.id.title_back);
		// INVISIBLE rather than GONE hides the back arrow while keeping its space in the title
		// bar.
		title_back.setVisibility(View.INVISIBLE);

		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.login_dl));

		login_phone = (EditText) findViewById(R.id.login_phone);
		login_psswd = (EditText) findViewById(R.id.login_psswd);

		login_dl = (TextView) findViewById(R.id.login_dl);
		login_dl.setOnClickListener(this);

		login_register = (TextView) findViewById(R.id.login_register);

		login_forget = (TextView) findViewById(R.id.login_forget);
		login_register.setOnClickListener(this);
		login_forget.setOnClickListener(this);

		//获取用户信息
		String phone = SharedPreferencesFile.getString(LoginActivity.this, "userName");
		String pwd = SharedPreferencesFile.getString(LoginActivity.this, "passWord");

		// 设置用户名，密码显示。
		login_phone.setText(phone);
		// These values are the ones stored after the last successful login, so the form opens
		// already filled in.
		login_psswd.setText(pwd);
		// 光标移动到最后
		login_phone.setSelection(login_phone.getText().length());
		// 控制密码显示隐藏
		login_psswd_hide = (ImageView) findViewById(R.id.login_psswd_hide);
		login_psswd_hide.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_psswd_hide:
			// 密码是否显示
			if (isHidden) {
				isHidden = false;// 显示
				login_psswd_hide.setImageResource(R.drawable.ic_viewable);
				login_psswd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				isHidden = true;// 隐藏
				login_psswd_hide.setImageResource(R.drawable.ic_unviewable);
				login_psswd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());

			}
			// 光标移动到最后
			login_psswd.setSelection(login_psswd.getText().length());
			break;

		// The login request is not sent here. initData fetches the key and calls login() from its
		// success callback.
		case R.id.login_dl:
			/* 获取公钥*/
			initData();
			break;
			
		case R.id.login_register:

			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			
			break;

		case R.id.login_forget:

			Intent it = new Intent(LoginActivity.this, ForgettingActivity.class);
			startActivity(it);
			
			break;
		}
	}

	/**
	 * Posts an empty request for the public key. Reply code "0" carries the key in data; "1" shows
	 * the server message; "-9" logs out through RequestUtils and shows the message. Any other
	 * code, or a parse error, only prints or does nothing.
	 */
	private void initData() {
		RequestParams params = new RequestParams("https://app.seller-api.example/rsa");
		x.http().post(params,new org.xutils.common.Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(
							org.xutils.common.Callback.CancelledException cex) {
						
					}

					@Override
					public void onError(Throwable throwable, boolean isOnCallback) {
						
						// Only logs the failure; no login request follows.
						LogUtil.e(getResources().getString(R.string.fail_to_get_the_public_key)+throwable.getMessage());
					}

					@Override
					public void onFinished() {
						
					}

					@Override
					public void onSuccess(String result) {
						
						LogUtil.e(getResources().getString(R.string.success_to_get_the_public_key)+result);
						try {
							org.json.JSONObject all = new org.json.JSONObject(result);
							if (all.getString("code").equals("0")) {
									// publicKey must be set before login() runs, because login()
									// encrypts with it.
									publicKey = all.getString("data");
									login();
									
							}else if(all.getString("code").equals("1")){
								
								ToastUtils.show(LoginActivity.this,all.getString("message"));
								
							}else if(all.getString("code").equals("-9")){
								
								RequestUtils.logout(LoginActivity.this);
								ToastUtils.show(LoginActivity.this,all.getString("message"));
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		
	}

	

	/**
	 * Called from initData's success callback, after publicKey has been set.
	 */
	public void login() {
		
		phone = login_phone.getText().toString().trim(); //获取输入框的手机号码
		pwd = login_psswd.getText().toString().trim();   //获取输入框的密码明文
		// Accepts exactly 11 digits, starting with 1 and then 3, 5 or 8. For example, 13812345678
		// passes, while 12812345678 and 1381234567 fail.
		if (!phone.matches("[1][358]\\d{9}")) {          //验证手机号码符合规则

			ToastUtils.show(this, getResources().getString(R.string.mobile_phone_number_format_is_wrong));
		} else if (!pwd.matches("^[A-Za-z0-9]{6,18}$")) { //验证密码符合规则
			ToastUtils.show(this,getResources().getString(R.string.password_format_error));
		} else {
			RequestParams params = new RequestParams("https://app.seller-api.example/login"); //添加RequestPrams用于post请求
			JSONObject json = new JSONObject();
			try {
				String rid = JPushInterface
						.getRegistrationID(getApplicationContext());
				// Only the encrypted form is sent. The plain pwd stays in the field so it can be
				// saved after success.
				pwdrsa = RSAKeys.encryptByPublicKey(pwd, publicKey);//加密
				json.put("phone", phone);
				json.put("type", 1);//用户类型
				json.put("pwd", pwdrsa);//加密过后的密码
				json.put("deviceId", rid);//极光推送的RegistrationID
				
				params.addBodyParameter("json", json.toString(), "application/json");//添加body  发送json字符串

			} catch (Exception e) {
				e.printStackTrace();
			}
			x.http().post(params,new org.xutils.common.Callback.CommonCallback<String>() {
						@Override
						public void onCancelled(
								org.xutils.common.Callback.CancelledException cex) {
							
						}

						@Override
						public void onError(Throwable throwable, boolean isOnCallback) {
							// Logs the exception message and also shows it to the user as a toast.
							LogUtil.e(getResources().getString(R.string.fail_to_login)+throwable.getMessage());
							ToastUtils.show(LoginActivity.this, throwable.getMessage());
						}

						@Override
						public void onFinished() {
							
						}

						@Override
						public void onSuccess(String result) {
							LogUtil.e(getResources().getString(R.string.success_to_login));
							try {
									JSONObject obj = new JSONObject(result);
									// The session id from data is stored together with the
									// credentials; the stored userName and passWord are what
									// initView fills in next time.
									if (obj.getString("code").equals("0")) {

										String sessionId = obj.getString("data");
										SharedPreferencesFile.setString(LoginActivity.this,"userName", phone);
										SharedPreferencesFile.setString(LoginActivity.this,"passWord", pwd);
										SharedPreferencesFile.setString(LoginActivity.this,"sessionId", sessionId);

										Intent it = new Intent(LoginActivity.this,MainActivity.class);
										startActivity(it);
										// Finishing removes the login screen, so pressing back
										// from the main screen does not return here.
										LoginActivity.this.finish();

									}else if(obj.getString("code").equals("1")){
										
										ToastUtils.show(LoginActivity.this,obj.getString("message"));
										
									}else if(obj.getString("code").equals("-9")){
										
										// Unlike the key request, a -9 reply here only shows the
										// message and does not log out.
										ToastUtils.show(LoginActivity.this,obj.getString("message"));
										
									}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().popActivity(this);
	}

}
