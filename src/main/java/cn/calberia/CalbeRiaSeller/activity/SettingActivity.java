/*
 * Settings screen: it shows the installed version name and sends each tap to one onClick switch
 * keyed by view id. Change password opens UpdatePasswordActivity, clear cache calls
 * DataCleanManager, about opens AboutActivity, and the update row posts a version check. Logout
 * first asks for confirmation, then posts a logout request with the session header. On success it
 * clears the stored password and session, opens LoginActivity and pops every activity held by
 * ActivityManager. The isUpdate flag is the only state shared between the click handler and the
 * update callbacks, and it keeps one version check in flight at a time.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.customView.MyDialog;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.DataCleanManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.SharedPreferencesFile;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;
import cn.calberia.CalbeRiaSeller.util.Utils;

import com.zhy.autolayout.AutoLayoutActivity;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 
 * 功能描述：设置界面
 *
 */
public class SettingActivity extends AutoLayoutActivity implements OnClickListener {

	private TextView setting_out, title_name, set_versionNo;
	private LinearLayout setting_clear, setting_pass, setting_update,
			setting_women;
	private ImageView title_back;
	/**
	 * Installed version name read in initView and passed to Utils.versionUpdate when the server
	 * answers code "0"; it stays null if the package lookup fails.
	 */
	private String versionName;
	// 防止重复请求版本更新的标识
	private boolean isUpdate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// Registering with the shared ActivityManager lets logout's popAllActivity close this
		// screen; onDestroy removes it again.
		ActivityManager.getInstance().pushActivity(this);
		initView();
	}

	private void initView() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.set));
		setting_out = (TextView) findViewById(R.id.setting_out);
		setting_out.setOnClickListener(this);
		setting_pass = (LinearLayout) findViewById(R.id.setting_pass);
		setting_women = (LinearLayout) findViewById(R.id.setting_women);
		setting_update = (LinearLayout) findViewById(R.id.setting_update);
		setting_clear = (LinearLayout) findViewById(R.id.setting_clear);
		set_versionNo = (TextView) findViewById(R.id.set_versionNo);
		setting_pass.setOnClickListener(this);
		setting_women.setOnClickListener(this);
		setting_update.setOnClickListener(this);
		setting_clear.setOnClickListener(this);
		// 获取当前应用版本号
		try {
			// Flag 0 asks for no extra package details, because only versionName is needed; on
			// NameNotFoundException the label keeps its layout text.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			set_versionNo.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Every view wired in initView uses this activity as its listener, so all taps arrive here
		// and are told apart by id.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.setting_pass:
			Intent intent1 = new Intent(SettingActivity.this,UpdatePasswordActivity.class);
			// Request code 0; onActivityResult only forwards to the superclass, so nothing is read
			// from the result.
			startActivityForResult(intent1, 0);
			break;
		case R.id.setting_clear:
			// Null is passed as the second argument, and the success toast is shown as soon as the
			// call returns, with no check of its outcome.
			DataCleanManager.cleanApplicationData(SettingActivity.this, null);
			ToastUtils.show(SettingActivity.this, getString(R.string.clear_success));
			break;
		case R.id.setting_women:
			Intent intent2 = new Intent(SettingActivity.this,AboutActivity.class);
			startActivity(intent2);
			break;
		case R.id.setting_update:
			// The flag is cleared before the request starts, so taps while a check is pending are
			// ignored; onFinished sets it back to true.
			if(true == isUpdate){
				isUpdate = false;
				update();
			}
			break;
		case R.id.setting_out:
			// Logout is not sent directly; exit shows a confirmation dialog and only its confirm
			// button calls logout.
			exit();
			break;
		}
	}
	
	/**
	 * 
	 *@Description: 弹出框退出
	 *
	 */
	private void exit(){
		// Inflated with no parent and handed to MyDialog as its content; the title, cancel and
		// confirm views are then found inside this view.
		View view   = View.inflate(SettingActivity.this, R.layout.dialog_exit, null); 
		final  MyDialog builder = new MyDialog(SettingActivity.this,0,0,view, R.style.dialog); 
		// 退出提示,是,否布局
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		TextView dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
		TextView dialog_ascertain = (TextView) view.findViewById(R.id.dialog_ascertain);
		dialog_title.setText(getString(R.string.sure_to_exit_the_current_account));
		dialog_ascertain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the request starts, so the logout request runs with no
				// dialog on screen.
				builder.cancel();
				SettingActivity.this.logout();
			}
		});
		dialog_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		builder.show();
	}
	
	
	/**
	 * 
	 *@Description: 退出登录服务器
	 *
	 */
	public void logout(){
		String httpUrl = "https://app.seller.example/login/out";
		RequestParams params = new RequestParams(httpUrl);
		// The current GlobalVariable.sessionId goes in a header; it is the only value the request
		// sends.
		params.addHeader("sessionId", GlobalVariable.sessionId);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.success_to_exit) + result);
				try {
					// Password and sessionId are overwritten with empty strings before the login
					// screen opens; an exception here is printed and skips the remaining steps.
					SharedPreferencesFile.setString(SettingActivity.this, "passWord", "");
					SharedPreferencesFile.setString(SettingActivity.this, "sessionId", "");
					Intent intents = new Intent(SettingActivity.this, LoginActivity.class);
					startActivity(intents);
					// Starts the login screen, then pops all activities registered with
					// ActivityManager, this one included.
					ActivityManager.getInstance().popAllActivity();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// On failure only a log line is written; stored credentials stay and the user
				// remains on this screen.
				LogUtil.e(getString(R.string.fail_to_exit) + ex.getMessage());
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onFinished() {

			}
		});
		
	}
	

	
	/**
	 * 
	 *@Description: 版本更新 
	 *
	 */
	private void update(){
		String httpUrl = "https://app.seller.example/version";
		RequestParams params = new RequestParams(httpUrl);
		params.addHeader("sessionId", GlobalVariable.sessionId);//添加header 
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.success_to_update) + result.toString());
				try {
					JSONObject all = new JSONObject(result);
					// Code "0" carries version data, "1" shows the server message, "-9" calls
					// RequestUtils.logout and then shows the message; other codes do nothing, and
					// parse exceptions are printed and swallowed.
					if (all.getString("code").equals("0")) {
						JSONObject obj = all.getJSONObject("data");
						String versionName = obj.getString("verNo");
						String smallVerNo = obj.getString("smallVerNo");
						int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
						// Passes the installed version name, the server's smallVerNo and this
						// activity as context to Utils.versionUpdate.
						Utils.versionUpdate(SettingActivity.this.versionName, smallVerNo, SettingActivity.this);
						isUpdate = true;
					} else if (all.getString("code").equals("1")) {
						ToastUtils.show(SettingActivity.this, all.getString("message"));
					} else if (all.getString("code").equals("-9")) {
						RequestUtils.logout(SettingActivity.this);
						ToastUtils.show(SettingActivity.this, all.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				LogUtil.e(getString(R.string.fail_to_update) + arg0.getMessage());
			}
			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}
			// In xUtils, onFinished runs after success, error or cancel, so the flag returns to
			// true and the update row responds again.
			@Override
			public void onFinished() {
				// 请求结束后允许再次检查更新
				isUpdate = true;
			}
		});
	}

	
	/**
	 * 
	 *@Description: startActivityForResult(回调函数)
	 *
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only forwards to the superclass; the result from UpdatePasswordActivity with request
		// code 0 is not handled.
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the push in onCreate so ActivityManager no longer holds a destroyed screen.
		ActivityManager.getInstance().popActivity(SettingActivity.this);
	}
	
}
