/*
 * Hosts the four bottom tabs of the main screen, each backed by a lazily created fragment held in
 * one of four fields. onCreate restores the saved session id and re-attaches any restored
 * fragments by tag, then initView binds the tab views and opens tab 0, first firing a version
 * check when the launch intent's index is not 0. setSelect swaps fragments in one transaction,
 * while onClick first resets every tab's icon and label through imageBG. The back key does not
 * close the screen; it opens a dialog whose confirm button finishes every tracked activity and
 * ends the process.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.customView.MyDialog;
import cn.calberia.CalbeRiaSeller.fragment.AFragment;
import cn.calberia.CalbeRiaSeller.fragment.BFragment;
import cn.calberia.CalbeRiaSeller.fragment.CFragment;
import cn.calberia.CalbeRiaSeller.fragment.DFragment;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.SharedPreferencesFile;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;
import cn.calberia.CalbeRiaSeller.util.Utils;
import cn.jpush.android.api.JPushInterface;

import com.zhy.autolayout.AutoLayoutActivity;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 主页
 * */
public class MainActivity extends AutoLayoutActivity implements
		View.OnClickListener {
	// 四个按钮
	private LinearLayout activity_first, activity_second, activity_third,
			activity_fourth;
	/**
	 * Labels and icons of the four tabs; imageBG sets all of them to the normal style and
	 * setSelect gives only the chosen tab the selected icon and title_background colour.
	 */
	private TextView activity_tv1, activity_tv2, activity_tv3, activity_tv4;
	private ImageView activity_image1, activity_image2, activity_image3,
			activity_image4;
	// 当前选中的哪个按钮
	private int index = 0;
	// 四个Fragment页面
	private Fragment afragment, bfragment, cfragment, dfragment;

	/**
	 * Order matters: the session id must be in GlobalVariable before initView, because update()
	 * sends it as a request header, and index must be read before initView branches on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActivityManager.getInstance().pushActivity(this);
		// Copied only when non-empty, so a missing or empty preference leaves
		// GlobalVariable.sessionId at whatever value it already had.
		String sessionId = SharedPreferencesFile.getString(this, "sessionId");
		if (!TextUtils.isEmpty(sessionId)) {
			GlobalVariable.sessionId = sessionId;
		}
		// Defaults to 1 when the intent carries no "index" extra, so a plain launch takes the
		// version-check branch in initView.
		index = getIntent().getIntExtra("index", 1);
		// After a recreate the tab fragments come back restored; take them up by tag so that no
		// second copy is added.
		FragmentManager fm = getSupportFragmentManager();
		afragment = fm.findFragmentByTag("a");
		bfragment = fm.findFragmentByTag("b");
		cfragment = fm.findFragmentByTag("c");
		dfragment = fm.findFragmentByTag("d");
		initView();
	}

	private void initView() {
		activity_first = (LinearLayout) findViewById(R.id.activity_first);
		activity_second = (LinearLayout) findViewById(R.id.activity_second);
		activity_third = (LinearLayout) findViewById(R.id.activity_third);
		activity_fourth = (LinearLayout) findViewById(R.id.activity_fourth);
		activity_first.setOnClickListener(this);
		activity_second.setOnClickListener(this);
		activity_third.setOnClickListener(this);
		activity_fourth.setOnClickListener(this);
		activity_tv1 = (TextView) findViewById(R.id.activity_tv1);
		activity_tv2 = (TextView) findViewById(R.id.activity_tv2);
		activity_tv3 = (TextView) findViewById(R.id.activity_tv3);
		activity_tv4 = (TextView) findViewById(R.id.activity_tv4);
		activity_image1 = (ImageView) findViewById(R.id.activity_image1);
		activity_image2 = (ImageView) findViewById(R.id.activity_image2);
		activity_image3 = (ImageView) findViewById(R.id.activity_image3);
		activity_image4 = (ImageView) findViewById(R.id.activity_image4);
		// Both branches open tab 0; index only decides whether update() runs first, e.g. index 0
		// skips the check while an absent extra (default 1) performs it.
		if (index == 0) {
			setSelect(0);
		} else {
			update();
			setSelect(0);
		}

	}

	/**
	 * Hides every fragment created so far, then either shows the chosen one or adds it under tag
	 * "a" to "d", the same tags onCreate looks up, all in one committed transaction. Only the
	 * chosen tab's icon and label are changed here, so callers must reset the others first; an i
	 * outside 0 to 3 simply hides everything.
	 */
	private void setSelect(int i) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// 隐藏所有的Fragment
		hideFragment(ft);
		switch (i) {
		case 0:
			if (afragment == null) {
				afragment = new AFragment();
				ft.add(R.id.activity_content, afragment, "a");
			} else {
				ft.show(afragment);
			}
			activity_image1.setImageResource(R.drawable.ic_home_sel);
			activity_tv1.setTextColor(getResources().getColor(
					R.color.title_background));
			break;

		case 1:
			if (bfragment == null) {
				bfragment = new BFragment();
				ft.add(R.id.activity_content, bfragment, "b");
			} else {
				ft.show(bfragment);
			}
			activity_image2.setImageResource(R.drawable.ic_bug_sel);
			activity_tv2.setTextColor(getResources().getColor(
					R.color.title_background));
			break;
		case 2:
			if (cfragment == null) {
				cfragment = new CFragment();
				ft.add(R.id.activity_content, cfragment, "c");
			} else {
				ft.show(cfragment);
			}
			activity_image3.setImageResource(R.drawable.ic_nav_shop_sel);
			activity_tv3.setTextColor(getResources().getColor(
					R.color.title_background));
			break;
		case 3:
			if (dfragment == null) {
				dfragment = new DFragment();
				ft.add(R.id.activity_content, dfragment, "d");
			} else {
				ft.show(dfragment);
			}
			activity_image4.setImageResource(R.drawable.ic_mine_sel);
			activity_tv4.setTextColor(getResources().getColor(
					R.color.title_background));
			break;
		default:
			break;
		}
		ft.commit();
	}

	// 隐藏所有的Fragment
	private void hideFragment(FragmentTransaction ft) {
		// Null checks skip tabs never opened; the hides only take effect when setSelect commits
		// the shared transaction.
		if (afragment != null) {
			ft.hide(afragment);
		}
		if (bfragment != null) {
			ft.hide(bfragment);
		}
		if (cfragment != null) {
			ft.hide(cfragment);
		}
		if (dfragment != null) {
			ft.hide(dfragment);
		}
	}

	@Override
	public void onClick(View v) {
		// Resets all four tabs to the normal style so that after setSelect exactly one tab looks
		// selected.
		imageBG();
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		switch (v.getId()) {
		case R.id.activity_first:
			setSelect(0);
			break;
		case R.id.activity_second:
			setSelect(1);
			break;
		case R.id.activity_third:
			setSelect(2);
			break;
		case R.id.activity_fourth:
			setSelect(3);
			break;
		}
		ft.commit();
	}

	private void imageBG() {
		activity_image1.setImageResource(R.drawable.ic_home_nor);
		activity_image2.setImageResource(R.drawable.ic_bug_nor);
		activity_image3.setImageResource(R.drawable.ic_nav_shop_nor);
		activity_image4.setImageResource(R.drawable.ic_mine_nor);
		activity_tv1.setTextColor(getResources().getColor(R.color.black));
		activity_tv2.setTextColor(getResources().getColor(R.color.black));
		activity_tv3.setTextColor(getResources().getColor(R.color.black));
		activity_tv4.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit dialog instead of leaving the screen; every key, back included,
		// returns false without calling super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 显示退出的Dialog
			exit();
		}
		return false;
	}

	// 显示退出的Dialog
	private void exit() {
		// The inflated layout supplies both buttons; the MyDialog is final so the anonymous
		// listeners can dismiss it.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_exit,
				null);
		final MyDialog builder = new MyDialog(this, 0, 0, view, R.style.dialog);
		TextView dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
		TextView dialog_ascertain = (TextView) view
				.findViewById(R.id.dialog_ascertain);
		dialog_ascertain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before tearing down, then finishes every activity on the
				// ActivityManager stack and this one, and System.exit(0) ends the process.
				builder.dismiss();
				ActivityManager.getInstance().popAllActivity();
				finish();
				System.exit(0);
			}
		});
		dialog_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();

			}
		});
		builder.show();
	}

	/**
	 * 更新
	 * */
	private void update() {
		// Posts to the version endpoint with the session id header; the reply is handled
		// asynchronously in the callbacks below, after setSelect(0) has already shown tab 0.
		RequestParams params = new RequestParams(
				"https://app.shop-service.example/version");
		params.addHeader("sessionId", GlobalVariable.sessionId);
		org.xutils.x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

			public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {

			}

			public void onError(Throwable arg0, boolean arg1) {
				LogUtil.e(getString(R.string.fail_to_update)
						+ arg0.getMessage());
			}

			public void onFinished() {

			}

			public void onSuccess(String arg0) {
				LogUtil.e(getString(R.string.success_to_update)
						+ arg0.toString());
				PackageManager packageManager = MainActivity.this
						.getPackageManager();
				try {
					JSONObject all = new JSONObject(arg0);
					// 判断返回码是否成功
					if (all.getString("code").equals("0")) {
						// "data" must contain both verNo and smallVerNo; getString throws if
						// either is missing, which sends control to the catch below.
						JSONObject obj = all.getJSONObject("data");
						String verNo = obj.getString("verNo");// 版本号
						String smallVerNo = obj.getString("smallVerNo");// 最小版本号
						int clientNo = packageManager.getPackageInfo(
								getPackageName(), 0).versionCode;// 客户端版本号
						String cVerNo = packageManager.getPackageInfo(
								getPackageName(), 0).versionName;
						// Only the installed versionName and the server's smallVerNo are passed
						// on; Utils.versionUpdate makes any decision about prompting.
						Utils.versionUpdate(cVerNo, smallVerNo,
								MainActivity.this);
					} else if (all.getString("code").equals("1")) {
						ToastUtils.show(MainActivity.this,
								all.getString("message"));
					} else if (all.getString("code").equals("-9")) {
						// Code "-9" logs the user out through RequestUtils and then shows the
						// server's message; codes other than "0", "1" and "-9" are ignored.
						RequestUtils.logout(MainActivity.this);
						ToastUtils.show(MainActivity.this,
								all.getString("message"));
					}

				} catch (Exception e) {
					// Malformed JSON, missing keys or a failed package lookup all end here and are
					// only printed.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards resume to the JPush SDK, matched by JPushInterface.onPause in onPause.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
