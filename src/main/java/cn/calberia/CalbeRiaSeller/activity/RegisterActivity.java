/*
 * Drives seller sign-up: it fetches an RSA public key on start, checks the phone, password and SMS
 * code as the user types, and enables the code button and the commit button to match. Tapping the
 * code button calls check, which on code "0" calls getRegisterCode, which on code "0" starts a
 * 60-second SmsCodeCount. Commit calls registerSuccess, which encrypts the password with the
 * fetched key and, on code "0", calls login; login stores the phone, password and returned session
 * id in SharedPreferencesFile and opens MainActivity. In every callback code "1" toasts the server
 * message, and "-9" calls RequestUtils.logout and toasts it.
 */
package cn.calberia.CalbeRiaSeller.activity;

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

/**
 * One instance handles clicks and edits for all three input fields; beforeTextChanged and
 * onTextChanged are empty, so only afterTextChanged acts.
 */
public class RegisterActivity extends AutoLayoutActivity implements View.OnClickListener,TextWatcher {

	private ImageView title_back, register_psswd_hide;
	private TextView title_name, register_code_tv, register_commit, register_provision;
	private EditText register_phone, register_code, register_passwd;
	/**
	 * Trimmed copies of the three fields, refreshed on every edit by afterTextChanged and read by
	 * the request methods.
	 */
	private String pwd, phone,code;
	private SmsCodeCount sms;//倒计时类
	/**
	 * isClick goes false when the code button is tapped and stays false until a request fails, the
	 * server rejects it, or the countdown ends, so repeated taps send no second request. isHidden
	 * tracks the password masking and the eye icon.
	 */
	private boolean isClick = true,isHidden = true;//是否点击下次再发按钮，密码是否隐藏
	/**
	 * Each flag is recomputed only when its field is non-empty, so emptying a field keeps that
	 * flag's last value.
	 */
	private boolean phoneCorrect = false, pwdCorrect = false, codeCorrect = false;//手机号是否正确，密码是否正确，验证码是否正确
	/**
	 * publicKey stays null until the initData callback stores the server's key; registerSuccess
	 * and login both encrypt with it.
	 */
	private String publicKey, pwdrsa;//公钥，密码rsa加密结果
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		// pushActivity here pairs with popActivity in onDestroy.
		ActivityManager.getInstance().pushActivity(this);
		initView();
		// The key request is asynchronous, so publicKey may still be unset when the user first
		// submits.
		initData();
	}

	
	private void initView() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.register));
		register_code_tv = (TextView) findViewById(R.id.register_code_tv);
		register_commit = (TextView) findViewById(R.id.register_commit);
		register_passwd = (EditText) findViewById(R.id.register_passwd);
		register_phone = (EditText) findViewById(R.id.register_phone);
		register_code = (EditText) findViewById(R.id.register_code);
		register_provision = (TextView) findViewById(R.id.register_provision);
		register_psswd_hide = (ImageView) findViewById(R.id.register_psswd_hide);
		register_psswd_hide.setOnClickListener(this);
		// register_code_tv and register_commit get their click listener only later, in
		// afterTextChanged, so tapping them does nothing before the user types.
		register_provision.setOnClickListener(this);

		//给3个EditText加监听
		register_phone.addTextChangedListener(this);
		register_passwd.addTextChangedListener(this);
		register_code.addTextChangedListener(this);
	}


	/**
	 * 获取公钥
	 */
	private void initData(){
		// Posts with no body; on code "0" the "data" field becomes publicKey.
		RequestParams params = new RequestParams("https://api.seller.example/rsa");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.success_to_get_the_public_key) + result);
				JSONObject all = null;
				try {
					all = new JSONObject(result);
					// Other codes and parse failures leave publicKey unchanged.
					if (all.getString("code").equals("0")) {
						publicKey = all.getString("data");
					} else if(all.getString("code").equals("1")) {
						ToastUtils.show(RegisterActivity.this, all.getString("message"));
					} else if(all.getString("code").equals("-9")) {
						RequestUtils.logout(RegisterActivity.this);
						ToastUtils.show(RegisterActivity.this, all.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(getString(R.string.fail_to_get_the_public_key) + ex.getMessage());
			}

			@Override
			public void onCancelled(CancelledException e) {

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
		case R.id.register_code_tv:// 倒计时
			// The flag is cleared before any request starts, so a second tap during the network
			// round trip is ignored.
			if (isClick) {
				isClick = false;
				check();
			}
			break;
		case R.id.register_psswd_hide:// 点击眼睛隐藏,显示密码
			if (isHidden) {
				isHidden = false;
				register_psswd_hide.setImageResource(R.drawable.ic_viewable);
				register_passwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 设置成明文，
			} else {
				isHidden = true;
				register_psswd_hide.setImageResource(R.drawable.ic_unviewable);
				register_passwd.setTransformationMethod(PasswordTransformationMethod.getInstance());// 设置成暗文
			}
			register_passwd.setSelection(register_passwd.getText().length());// 使光标在最后
			break;
		case R.id.register_commit:// 提交注册信息
			// registerSuccess sends the phone, code and pwd values last stored by
			// afterTextChanged.
			registerSuccess();
			break;
		case R.id.register_provision: {// 跳转到用户协议界面
			Intent intent = new Intent(RegisterActivity.this, ProvisionActivity.class);
			startActivity(intent);
		}
			break;
		
		default:
			break;
		}

	}

	/**
	 * 检查手机号是否存在
	 */
	private void check() {
		RequestParams params = new RequestParams(RequestAddress.CHECK);
		JSONObject json = new JSONObject();
		try{
			// type is fixed at 1 and the JSON goes as a string in the "json" body part, the same
			// layout as every other request here.
			json.put("loginName",phone);
			json.put("type",1);
			params.addBodyParameter("json",json.toString(),"application/json");
		} catch (Exception e){
			e.printStackTrace();
		}
		x.http().post(params,new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.e("校验成功"+result);
				JSONObject all = null;
				try {
					all = new JSONObject(result);
					// On code "0" the flow moves on to sending the SMS, and isClick stays false
					// through it.
					if (all.getString("code").equals("0")){
						getRegisterCode();
					} else if (all.getString("code").equals("1")){
						isClick = true;
						ToastUtils.show(RegisterActivity.this,all.getString("message"));
					} else if (all.getString("code").equals("-9")) {
						isClick = true;
						RequestUtils.logout(RegisterActivity.this);
						ToastUtils.show(RegisterActivity.this, all.getString("message"));
					}
				}catch (Exception e) {

				}
			}
			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				LogUtil.e("校验失败" + throwable.getMessage());
				// A transport failure re-enables the code button so the user can retry.
				isClick = true;
				ToastUtils.show(RegisterActivity.this, throwable.getMessage());
			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * 注册接口
	 */
	private void registerSuccess(){
		RequestParams params = new RequestParams("https://api.seller.example/regist");
		JSONObject json = new JSONObject();// 注册
		try {
			// Encrypts with the key from initData; type, phone, the typed code and the encrypted
			// pwd form the body.
			pwdrsa = RSAKeys.encryptByPublicKey(pwd,publicKey);
			json.put("type",1);
			json.put("phone",phone);
			json.put("code",code);
			json.put("pwd",pwdrsa);
			params.addBodyParameter("json", json.toString(), "application/json");
		}catch (Exception e){
			e.printStackTrace();
		}
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.success_to_register)+result);
				JSONObject all = null;
				try {
					all = new JSONObject(result);
					if (all.getString("code").equals("0")){
						// After registration succeeds, it logs in right away with the same
						// credentials.
						login();
					} else if (all.getString("code").equals("1")){
						ToastUtils.show(RegisterActivity.this,all.getString("message"));
					} else if(all.getString("code").equals("-9")) {
						RequestUtils.logout(RegisterActivity.this);
						ToastUtils.show(RegisterActivity.this, all.getString("message"));
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				LogUtil.e(getString(R.string.fail_to_register)+throwable.getMessage());
				ToastUtils.show(RegisterActivity.this,throwable.getMessage());
			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * 注册成功后执行登录操作
	 */
	public void login(){
		// Reads and trims both fields again instead of using the values cached by
		// afterTextChanged.
		phone = register_phone.getText().toString().trim();
		pwd = register_passwd.getText().toString().trim();// 密码
		RequestParams params = new RequestParams("https://api.seller.example/login");// 用户登录
		JSONObject json = new JSONObject();
		try {
			// Encrypted again with publicKey; this body carries type, phone and pwd but no code.
			pwdrsa = RSAKeys.encryptByPublicKey(pwd, publicKey);
			json.put("type",1);
			json.put("phone",phone);
			json.put("pwd",pwdrsa);
			params.addBodyParameter("json", json.toString(), "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		x.http().post(params,new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// 响应中含有sessionId，不写入日志
				LogUtil.e(getString(R.string.success_to_login));
				JSONObject obj = null;
				try {
					obj = new JSONObject(result);
					if (obj.getString("code").equals("0")) {
						// On code "0", data holds the session id that is saved below.
						String  sessionId= obj.getString("data");

						//保存用户相关信息
						SharedPreferencesFile.setString(RegisterActivity.this,"userName",phone);
						SharedPreferencesFile.setString(RegisterActivity.this,"passWord",pwd);
						SharedPreferencesFile.setString(RegisterActivity.this,"sessionId",sessionId);
						//跳转主界面
						Intent it = new Intent(RegisterActivity.this, MainActivity.class);
						startActivity(it);// 开启跳转
						// finish removes the registration screen, so pressing back in MainActivity
						// does not return here.
						finish();
					} else if (obj.getString("code").equals("1")) {
						ToastUtils.show(RegisterActivity.this, obj.getString("message"));
					}else if(obj.getString("code").equals("-9")){
						RequestUtils.logout(RegisterActivity.this);
						ToastUtils.show(RegisterActivity.this, obj.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(getString(R.string.fail_to_login) + ex.getMessage());
				ToastUtils.show(RegisterActivity.this, ex.getMessage());
			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * 获取短信验证码接口
	 */
	private void getRegisterCode() {
		RequestParams params = new RequestParams("https://api.seller.example/send");
		JSONObject json = new JSONObject();
		try {
			json.put("phone",phone);
			// messageType is fixed at 0 for this request.
			json.put("messageType",0);
			params.addBodyParameter("json",json.toString(),"application/json");
		}	catch (Exception e) {
			e.printStackTrace();
		}
		x.http().post(params,new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.success_to_send) + result);
				JSONObject all = null;
				try {
					all = new JSONObject(result);
					if (all.getString("code").equals("0")) {
						ToastUtils.show(RegisterActivity.this,getString(R.string.success_to_send));
						if (sms == null){
							// The timer is built once and reused: 60000 ms in 1000 ms steps gives
							// one tick per second, and each start() runs the full 60 seconds
							// again.
							sms = new SmsCodeCount(60000,1000);
						}
						sms.start();// 开始计时,发送验证码成功
					} else if (all.getString("code").equals("1")) {
						// A rejection re-enables the button without starting the timer.
						isClick = true;
						ToastUtils.show(RegisterActivity.this, all.getString("message"));
					}else if(all.getString("code").equals("-9")){
						isClick = true;
						RequestUtils.logout(RegisterActivity.this);
						ToastUtils.show(RegisterActivity.this, all.getString("message"));
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(getString(R.string.fail_to_send) + ex.getMessage());
				isClick = true;
				ToastUtils.show(RegisterActivity.this, ex.getMessage());
			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	//短信验证码的定时器
	class SmsCodeCount extends CountDownTimer {

		public SmsCodeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			// Restores the label, enables the view and resets isClick, which together allow a new
			// code request.
			register_code_tv.setText(getString(R.string.get_it_again));
			register_code_tv.setEnabled(true);
			isClick = true;
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 59400 ms left shows "59s" followed by the
			// get_it_again text; disabling the view on each tick keeps it untappable during the
			// count.
			register_code_tv.setText(millisUntilFinished / 1000 + "s" + getString(R.string.get_it_again));
			register_code_tv.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().popActivity(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	//监听EditText里内容的变化，布局随之起变化
	@Override
	public void afterTextChanged(Editable s) {
		// All three fields are re-read on any edit, because one listener serves them all and s is
		// not used.
		phone = register_phone.getText().toString().trim();
		pwd = register_passwd.getText().toString().trim();
		code = register_code.getText().toString().trim();


		if (phone.length()>0){
			// A leading 1, then 3, 5 or 8, then nine digits, 11 digits in all: "13812345678"
			// passes, while "12812345678" or a 10-digit number fails. A match also attaches the
			// click listener and colors the button.
			if (phone.matches("[1][358]\\d{9}")){
				phoneCorrect = true;
				register_code_tv.setOnClickListener(this);
				register_code_tv.setClickable(true);
				register_code_tv.setTextColor(getResources().getColor(R.color.title_background));
			}else {
				register_code_tv.setClickable(false);
				phoneCorrect = false;
				register_code_tv.setTextColor(getResources().getColor(R.color.base_color_2));
			}
		}
		if (pwd.length()>0){
			// Six to eighteen ASCII letters or digits: "abc123" passes, while "abc12" (five
			// characters) and "abc_123" (underscore) fail.
			if (pwd.matches("^[A-Za-z0-9]{6,18}$")){
				pwdCorrect = true;
			}else {
				pwdCorrect = false;
			}
		}
		if (code.length()>0){
			// Only the length is checked: exactly four characters of any kind.
			if (code.length() == 4){
				codeCorrect = true;
			}else {
				codeCorrect = false;
			}
		}

		// When all three pass, the flags are cleared and commit turns clickable and blue; the next
		// edit recomputes each flag from its non-empty field before this test runs again.
		if (phoneCorrect && pwdCorrect && codeCorrect){
			phoneCorrect = false;
			pwdCorrect = false;
			codeCorrect = false;
			register_commit.setOnClickListener(this);
			register_commit.setClickable(true);
			register_commit.setBackgroundResource(R.drawable.textview_bg_blue);
		}else {
			// The listener is attached in both branches; setClickable(false) is what blocks taps
			// in this one.
			register_commit.setOnClickListener(this);
			register_commit.setClickable(false);
			register_commit.setBackgroundResource(R.drawable.textview_btn_bg);
		}

	}

}
