/*
 * Lets the user enter a new phone number, verify it with a texted code and save it, then ends the
 * session. The get-code tap validates the number format and, guarded by isClick, posts a send
 * request for that number; a 0 reply starts a 60-second SmsCodeCount on the get-code view. The ok
 * tap validates the number and a 4-character code, then runs three posts in a chain: updatePhone
 * sends the new number, its success callback calls initData to send the number and code, and a 0
 * reply there calls logout. A 0 reply from logout blanks the stored credentials, opens
 * LoginActivity and pops every activity held by ActivityManager.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.customView.EditTextWithClear;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.SharedPreferencesFile;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;

import com.zhy.autolayout.AutoLayoutActivity;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PhoneUpdateActivity extends AutoLayoutActivity implements View.OnClickListener {
	
	private EditTextWithClear phoneupdate_phone,phoneupdate_code;
	private TextView phoneupdate_getcode,phoneupdate_ok;
	private ImageView title_back;
	private TextView title_name;
	/**
	 * Created on the first 0 reply to a send request and reused after that; calling start() again
	 * runs a fresh 60-second countdown.
	 */
	private SmsCodeCount sms;
	/**
	 * True when a new send request may start. A tap clears it; a transport error, a 1 or -9 reply,
	 * or the end of the countdown sets it back. A 0 reply leaves it false until the countdown
	 * finishes.
	 */
	private boolean isClick = true;
	/**
	 * phone and code are overwritten by onClick on every get-code or ok tap, and initData sends
	 * these fields. They therefore hold the text trimmed at the most recent tap.
	 */
	private String phone;
	private String code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phoneupdate);
		//把当前的Activity压栈，并交给ActivityManager管理
		ActivityManager.getInstance().pushActivity(this);
		initView();
	}
		
	private void initView() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.change_telephone_num));
		phoneupdate_getcode = (TextView) findViewById(R.id.phoneupdate_getcode);
		phoneupdate_getcode.setOnClickListener(this);
		phoneupdate_ok = (TextView) findViewById(R.id.phoneupdate_ok);
		phoneupdate_ok.setOnClickListener(this);
		
		phoneupdate_phone = (EditTextWithClear) findViewById(R.id.phoneupdate_phone);
		phoneupdate_code = (EditTextWithClear) findViewById(R.id.phoneupdate_code);

	}
	
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_back:
			finish();
			break;
		
			case R.id.phoneupdate_getcode://给新的手机号发送验证码
				phone = phoneupdate_phone.getText().toString().trim();
				code = phoneupdate_code.getText().toString().trim();
				// The number must be exactly 11 digits, start with 1 and have 3, 5 or 8 as its
				// second digit: 13812345678 passes, 12812345678 fails. The empty and length tests
				// stop bad input before the regex runs.
				if (TextUtils.isEmpty(phone)||phone.length()!=11||!phone.matches("[1][358]\\d{9}")) {
					Animation sha = AnimationUtils.loadAnimation(this, R.anim.shake);
					phoneupdate_phone.startAnimation(sha);
					ToastUtils.show(PhoneUpdateActivity.this, getString(R.string.mobile_phone_number_format_is_wrong));
				} else {
					// A format failure returns before this point and leaves isClick unchanged, so
					// only a valid number can take the flag.
					if (isClick) {
						isClick = false;
						getCode();//获取验证码
					}
				}
				break;
			case R.id.phoneupdate_ok://验证
				phone = phoneupdate_phone.getText().toString().trim();
				code = phoneupdate_code.getText().toString().trim();
				if (TextUtils.isEmpty(phone)||phone.length()!=11||!phone.matches("[1][358]\\d{9}")) {
					Animation sha = AnimationUtils.loadAnimation(this, R.anim.shake);
					phoneupdate_phone.startAnimation(sha);
					ToastUtils.show(PhoneUpdateActivity.this, getString(R.string.mobile_phone_number_format_is_wrong));
				} else if(TextUtils.isEmpty(code)||code.length()!=4){
					Animation sha = AnimationUtils.loadAnimation(this, R.anim.shake);
					phoneupdate_code.startAnimation(sha);
					ToastUtils.show(PhoneUpdateActivity.this, getString(R.string.verification_code_error));
				}else {
					updatePhone();//修改手机号
				}
				
				break;
		default:
			break;
		}
	}

	
	/**
	 * First step of the save chain. It reads the number again into a local that shadows the phone
	 * field; onClick has just stored the same trimmed text in that field.
	 */
	private void updatePhone() {
		String phone = phoneupdate_phone.getText().toString().trim();
		
		
		RequestParams params = new RequestParams("https://app.shop.example/user/update");
		JSONObject json = new JSONObject();
		try {
			json.put("phoneNo", phone);
			params.addHeader("sessionId", GlobalVariable.sessionId);
			params.addBodyParameter("json", json.toString(), "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtil.e(PhoneUpdateActivity.this.getString(R.string.success_to_change_user_information)+result);
				// Every reply that reaches onSuccess moves on to initData, whatever its contents.
				// Only a transport error stops the chain, and then only a log entry is written.
				initData();//提交数据
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(PhoneUpdateActivity.this.getString(R.string.fail_to_change_user_information)+ex.getMessage());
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
	 * Second step of the chain: it sends the phone and code fields with the session header, and
	 * its reply decides whether the session is ended.
	 */
	private void initData() {
		RequestParams params = new RequestParams("https://app.shop.example/user/updatePhone");
		JSONObject json = new JSONObject();
		try {
			json.put("phoneNo", phone);
			json.put("code", code);
			params.addHeader("sessionId", GlobalVariable.sessionId);
			params.addBodyParameter("json", json.toString(), "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtil.e(PhoneUpdateActivity.this.getString(R.string.success_to_change_the_telephone_num)+result);
				try {
					JSONObject all = new JSONObject(result);
					// A 0 reply goes on to logout, 1 shows the server message, and -9 hands off to
					// RequestUtils.logout. Other codes are ignored.
					if (all.getString("code").equals("0")) {
						logout();
					}else if (all.getString("code").equals("1")) {
						ToastUtils.show(PhoneUpdateActivity.this, all.getString("message"));
					}else if (all.getString("code").equals("-9")) {
						   RequestUtils.logout(PhoneUpdateActivity.this);
						   ToastUtils.show(PhoneUpdateActivity.this, all.getString("message"));
						  }
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(PhoneUpdateActivity.this.getString(R.string.fail_to_change_the_telephone_num)+ex.getMessage());
				// Unlike the other error callbacks in this class, this one also shows the error
				// text to the user.
				ToastUtils.show(PhoneUpdateActivity.this, ex.getMessage());
			}
			@Override
			public void onCancelled(CancelledException cex) {
				
			}
			@Override
			public void onFinished() {
				
			}
		});
	}
	
	//退出
    public void logout() {
		// Third step, run after the number has been changed: it posts to the logout endpoint with
		// no body and no session header.
		RequestParams params = new RequestParams("https://app.shop.example/login/out");
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				
				LogUtil.e(PhoneUpdateActivity.this.getString(R.string.success_to_exit)+result);
				try {
					JSONObject all = new JSONObject(result);
					if (all.getString("code").equals("0")) {
						 // The passWord and userName values are overwritten with empty strings
						 // under the same keys.
						 SharedPreferencesFile.setString(PhoneUpdateActivity.this, "passWord", "");
						 SharedPreferencesFile.setString(PhoneUpdateActivity.this, "userName", "");
						 Intent intents = new Intent(PhoneUpdateActivity.this,LoginActivity.class);startActivity(intents);
						 finish();
						 // This runs after LoginActivity is started and this screen is finished.
						 // It asks ActivityManager to pop every activity it holds.
						 ActivityManager.getInstance().popAllActivity();//把所有的Activity弹栈
					}else if (all.getString("code").equals("1")) {
						ToastUtils.show(PhoneUpdateActivity.this, all.getString("message"));
					}else if (all.getString("code").equals("-9")) {
						   RequestUtils.logout(PhoneUpdateActivity.this);
						   ToastUtils.show(PhoneUpdateActivity.this, all.getString("message"));
						  }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				
				LogUtil.e(PhoneUpdateActivity.this.getString(R.string.fail_to_exit)+ex.getMessage());
			}

			@Override
			public void onCancelled(CancelledException cex) {
				
			}

			@Override
			public void onFinished() {
				
			}
					
			});
	}		
	

	private void getCode() {
		String phone = phoneupdate_phone.getText().toString().trim();
		// onClick has already rejected an empty or badly formed number, so this branch only shakes
		// the field and shows no toast.
		if (TextUtils.isEmpty(phone)) {
			Animation sha = AnimationUtils.loadAnimation(this, R.anim.shake);
			phoneupdate_phone.startAnimation(sha);
		} else {
			RequestParams params = new RequestParams("https://app.shop.example/send");
			JSONObject json = new JSONObject();
			try {
				// The code goes to the number typed on this screen, not to the account's current
				// number.
				json.put("phone", phone);
				json.put("messageType", 2);
				params.addBodyParameter("json", json.toString(), "application/json");
			} catch (Exception e) {
				e.printStackTrace();
			}
			x.http().post(params, new CommonCallback<String>() {
	
				@Override
				public void onSuccess(String result) {
					LogUtil.e(PhoneUpdateActivity.this.getString(R.string.success_to_send)+result);
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.getString("code").equals("0")) {
							ToastUtils.show(PhoneUpdateActivity.this, PhoneUpdateActivity.this.getString(R.string.success_to_send));
							if (sms ==null) {
								sms = new SmsCodeCount(60000, 1000);
							}
							sms.start();
						}else if (obj.getString("code").equals("1")) {
							isClick = true;
							ToastUtils.show(PhoneUpdateActivity.this, obj.getString("message"));
						}else if (obj.getString("code").equals("-9")) {
							   isClick = true;
							   RequestUtils.logout(PhoneUpdateActivity.this);
							   ToastUtils.show(PhoneUpdateActivity.this, obj.getString("message"));
							  }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					LogUtil.e(PhoneUpdateActivity.this.getString(R.string.fail_to_send)+ex.getMessage());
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
	}

	class SmsCodeCount extends CountDownTimer {
		/**
		 * @param millisInFuture
		 *            the number of millis in the future from the call to {@link #start} until the
		 *            countdown is done and {@link #onFinish} is called
		 * @param countDownInterval
		 *            the interval along the way to receive {@link #onTick(long)} callbacks
		 */
		public SmsCodeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {//计时结束
			phoneupdate_getcode.setText(PhoneUpdateActivity.this.getString(R.string.resend));
			phoneupdate_getcode.setEnabled(true);
			// Re-enables sending: the label goes back to the plain resend text, and isClick lets
			// the next tap through.
			isClick = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates: 30999 ms left shows 30 followed by the seconds suffix.
			phoneupdate_getcode.setText(PhoneUpdateActivity.this.getString(R.string.resend) + millisUntilFinished / 1000+"秒");
			phoneupdate_getcode.setEnabled(false);
		}
	}
	
	
	protected void onDestroy() {
		// Pops this activity from ActivityManager, matching the push in onCreate.
		super.onDestroy();
			//把当前的Activity弹栈    	
		ActivityManager.getInstance().popActivity(this);   
		
	}
	
}
