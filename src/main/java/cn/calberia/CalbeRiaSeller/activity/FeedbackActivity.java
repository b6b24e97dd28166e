/*
 * Collects a feedback text and a mobile number, checks them locally, and posts them as one JSON
 * body parameter to the feedback endpoint with the current session id as a header. onCreate builds
 * the views. The submit button runs initData, which stops at the first failed check with a toast.
 * Otherwise it sends the request, and the response code decides whether the screen closes, the
 * server message is shown, or the user is logged out. The activity registers with ActivityManager
 * in onCreate and removes itself in onDestroy.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;

import com.zhy.autolayout.AutoLayoutActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 用户反馈
 */
public class FeedbackActivity extends AutoLayoutActivity implements View.OnClickListener{
	/** 返回键*/
	private ImageView title_back;
	/** 标题栏显示文本*/
	private TextView title_name;
	/**
	 * Submit button; its click runs the validation and upload in initData.
	 */
	private TextView feedback_submit;
	/**意见反馈内容  */
	private EditText feedback_suggest;
	/**电话号码  */
	private EditText feedback_phone;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.feedback);
    	// Paired with popActivity in onDestroy so the shared activity stack only holds live
    	// screens.
    	ActivityManager.getInstance().pushActivity(this);
    	initView();
    }

	private void initView() {
		title_back=(ImageView)findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_name=(TextView)findViewById(R.id.title_name);
		title_name.setText(getString(R.string.feedback));
		feedback_submit=(TextView)findViewById(R.id.feedback_submit);
		feedback_submit.setOnClickListener(this);
		feedback_suggest=(EditText)findViewById(R.id.feedback_suggest);
		feedback_phone=(EditText)findViewById(R.id.feedback_phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.feedback_submit:
			initData();
			break;
			
		}
	}

	/**
	 * Runs the checks in order and shows only the first failing message: empty feedback, then
	 * empty phone, then wrong length, then wrong pattern. Both inputs are trimmed first, so text
	 * made only of spaces counts as empty.
	 */
	private void initData() {
		String suggest = feedback_suggest.getText().toString().trim();
		String phone = feedback_phone.getText().toString().trim();
		if (TextUtils.isEmpty(suggest)) {
			ToastUtils.show(this, getString(R.string.the_feedback_can_not_be_empty));
		}else if (TextUtils.isEmpty(phone)) {
			ToastUtils.show(this, getString(R.string.phone_num_can_not_be_empty));
		}else if (phone.length()!=11) {
			ToastUtils.show(this, getString(R.string.please_input_11_telephone_num));
		}else {
			//执行网络请求，手机号码号段规则
			Pattern p = Pattern.compile("[1][358]\\d{9}"); 
			// The pattern needs a 1, then 3, 5 or 8, then nine digits, and matches() tests the
			// whole string: "13812345678" passes, "12812345678" fails on the second digit.
			Matcher m = p.matcher(phone);
			if (!m.matches()) {
				ToastUtils.show(this, getString(R.string.mobile_phone_number_format_is_wrong));
			}else {
				RequestParams params = new RequestParams("https://app.example/feedback");	
				//创建参数json对象
		        try{  
		            JSONObject json=new JSONObject();  
		            json.put("suggest", suggest);  
		            json.put("telphone", phone);   
		            // The session id is read at the moment of sending, so a login or logout
		            // elsewhere changes what this request carries.
		            params.addHeader("sessionId", GlobalVariable.sessionId);
		            // The server receives a single form field named "json" whose value is the
		            // serialized object holding the "suggest" and "telphone" keys.
		            params.addBodyParameter("json", json.toString(), "application/json");
		            
		        }  
		        catch(Exception e)  
		        {  
		            e.printStackTrace();  
		        }  
		        
		        x.http().post(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException cex) {
						
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						// A network or HTTP failure is only logged; the user gets no toast and
						// stays on the screen.
						LogUtil.e(getString(R.string.feedback_failure) + ex.getMessage());
					}

					@Override
					public void onFinished() {
						
					}

					@Override
					public void onSuccess(String result) {
						LogUtil.e(getString(R.string.feedback_succeed) + result);
						try {
							JSONObject all = new JSONObject(result);
							// The "code" field selects the outcome: "0" shows success and closes,
							// "1" shows the server message, and "-9" logs out and shows the
							// message. Any other code does nothing, and a missing key or non-JSON
							// body lands in the catch below.
							if (all.getString("code").equals("0")) {
								ToastUtils.show(FeedbackActivity.this, getString(R.string.feedback_succeed));
								finish();
							}else if (all.getString("code").equals("1")) {
								ToastUtils.show(FeedbackActivity.this, all.getString("message"));
							}else if (all.getString("code").equals("-9")) {
								// Logout runs before the toast, and the screen is not finished
								// here.
								RequestUtils.logout(FeedbackActivity.this);
								ToastUtils.show(FeedbackActivity.this, all.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();	
						}
					}
				});
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry added in onCreate.
		ActivityManager.getInstance().popActivity(this);
	}
}
