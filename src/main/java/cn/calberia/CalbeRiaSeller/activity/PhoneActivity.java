/*
 * Confirms that the user controls the phone number already on the account before letting them
 * change it. The number arrives as the phoneNo intent extra and is shown read-only. Tapping the
 * get-code view posts a send request, and a 0 reply starts a 60-second SmsCodeCount that disables
 * the view and rewrites its label each second. Tapping next checks that a 4-character code was
 * entered, then posts phoneNo and code with the session header; a 0 reply opens
 * PhoneUpdateActivity and finishes this screen. The isClick flag is shared by onClick, getCode's
 * callbacks and the timer, and blocks a second send request while one is pending or the countdown
 * runs.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.customView.EditTextWithClear;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;

import com.zhy.autolayout.AutoLayoutActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PhoneActivity extends AutoLayoutActivity implements View.OnClickListener{

	
	private EditText personal_phone;
	private EditTextWithClear mine_code;
	private TextView phone_next,mine_getcode;
	private ImageView title_back;
	private TextView title_name;
	/**
	 * Number passed in by the caller through the phoneNo extra. getCode reads the field text only
	 * to test it for emptiness; both request bodies send this value.
	 */
	private String phoneNo;
	/**
	 * Trimmed code text captured when next is tapped; checkPhone sends this value.
	 */
	private String code;
	private String datacode;
	/**
	 * Created on the first 0 reply to a send request and reused after that; calling start() again
	 * runs a fresh 60-second countdown.
	 */
	private SmsCodeCount sms;
	/**
	 * True when a new send request may start. A tap clears it; a transport error, a 1 or -9 reply,
	 * or the end of the countdown sets it back. A 0 reply leaves it false, so only the countdown
	 * re-enables sending.
	 */
	private boolean isClick = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_phone);
		//把当前的Activity压栈，并交给ActivityManager管理
		ActivityManager.getInstance().pushActivity(this);
		
		initView();
	}
		
	private void initView() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.change_telephone_num));
		phone_next = (TextView) findViewById(R.id.phone_next);
		phone_next.setOnClickListener(this);
		mine_getcode = (TextView) findViewById(R.id.mine_getcode);
		mine_getcode.setOnClickListener(this);
		personal_phone = (EditText) findViewById(R.id.personal_phone);
		mine_code = (EditTextWithClear) findViewById(R.id.mine_code);
	
		Intent intent = getIntent();
		phoneNo = intent.getStringExtra("phoneNo");
		
		personal_phone.setText(phoneNo);
		// The field is disabled, so the number that gets verified is always the one passed in.
		personal_phone.setEnabled(false);
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

			case R.id.mine_getcode://给当前手机号发送验证码
				if (isClick) {
					isClick = false;
					getCode();
				}
				break;
			case R.id.phone_next://验证
				code = mine_code.getText().toString().trim();
				// Only emptiness and length are checked here: "12a4" passes and "123" is rejected
				// with a toast. The server decides whether the code matches.
				if (TextUtils.isEmpty(code)||code.length()!=4) {
					ToastUtils.show(PhoneActivity.this, getString(R.string.verification_code_error));
				}else {
					checkPhone();
				}
			
				break;
		default:
			break;
		}
	}

	private void checkPhone() {//校验当前手机号
		RequestParams params = new RequestParams("https://app.shop.example/checkPhone");
		JSONObject json = new JSONObject();
		try {
			json.put("phoneNo", phoneNo);
			json.put("code", code);
			// GlobalVariable.sessionId is read when the request is built, so the header carries
			// the session current at the time of the tap.
			params.addHeader("sessionId", GlobalVariable.sessionId);
			params.addBodyParameter("json", json.toString(), "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtil.e(PhoneActivity.this.getString(R.string.success_to_checkout)+result);
				try {
					JSONObject all = new JSONObject(result);
					// Reply codes: 0 moves on to entering the new number, 1 shows the server
					// message, and -9 hands off to RequestUtils.logout before showing the message.
					// Any other code does nothing.
					if (all.getString("code").equals("0")) {
						Intent intent = new Intent(PhoneActivity.this, PhoneUpdateActivity.class);
						startActivity(intent);
						// This screen is finished, so going back from PhoneUpdateActivity does not
						// return to the verification step.
						finish();
					}else if (all.getString("code").equals("1")) {
						ToastUtils.show(PhoneActivity.this, all.getString("message"));
					}else if (all.getString("code").equals("-9")) {
						   RequestUtils.logout(PhoneActivity.this);
						   ToastUtils.show(PhoneActivity.this, all.getString("message"));
						  }
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(PhoneActivity.this.getString(R.string.fail_to_checkout)+ex.getMessage());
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
		String phone = personal_phone.getText().toString().trim();
		// The field is filled from the extra, so this branch is reached only when no number was
		// passed. isClick is restored so the user can tap again.
		if (TextUtils.isEmpty(phone)) {
			Animation sha = AnimationUtils.loadAnimation(this, R.anim.shake);
			personal_phone.startAnimation(sha);
			isClick = true;
		} else {
			RequestParams params = new RequestParams("https://app.shop.example/send");
			JSONObject json = new JSONObject();
			try {
				json.put("phone", phoneNo);
				json.put("messageType", 2);
				params.addBodyParameter("json", json.toString(), "application/json");
			} catch (Exception e) {
				e.printStackTrace();
			}
			x.http().post(params, new CommonCallback<String>() {
	
				@Override
				public void onSuccess(String result) {
					LogUtil.e(PhoneActivity.this.getString(R.string.success_to_send)+result);
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.getString("code").equals("0")) {
							ToastUtils.show(PhoneActivity.this, PhoneActivity.this.getString(R.string.success_to_send));
							if (sms ==null) {
								// 60000 ms in 1000 ms steps gives about one tick per second for a
								// minute.
								sms = new SmsCodeCount(60000, 1000);
							}
							sms.start();	
						}else if (obj.getString("code").equals("1")) {
							isClick = true;
							ToastUtils.show(PhoneActivity.this, obj.getString("message"));
						}else if (obj.getString("code").equals("-9")) {
							   isClick = true;
							   RequestUtils.logout(PhoneActivity.this);
							   ToastUtils.show(PhoneActivity.this, obj.getString("message"));
							  }
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					LogUtil.e(PhoneActivity.this.getString(R.string.fail_to_send)+ex.getMessage());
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
			mine_getcode.setText(PhoneActivity.this.getString(R.string.resend));
			mine_getcode.setEnabled(true);
			isClick = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates: 59500 ms left shows 59 followed by the seconds suffix.
			// The view is disabled on every tick, so taps are ignored while the countdown runs.
			mine_getcode.setText(PhoneActivity.this.getString(R.string.resend)+ millisUntilFinished / 1000+"秒");
			mine_getcode.setEnabled(false);
		}
	}

	protected void onDestroy() {
		// Pops this activity from ActivityManager, matching the push in onCreate.
		super.onDestroy();
			//把当前的Activity弹栈    	
		ActivityManager.getInstance().popActivity(this);   
		
	}
	
}
