/*
 * Shows an about page in a WebView below a title bar with a back button, with a progress bar that
 * follows page loading. onCreate registers the activity with ActivityManager, builds the views,
 * then sets up the WebView and loads the page only when NetWorkUtils reports a network. With no
 * network it hides the bar and the web view and lets NoNetWork draw a retry prompt inside the root
 * layout. onDestroy removes the activity from ActivityManager again.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.NetWorkUtils;
import cn.calberia.CalbeRiaSeller.util.NoNetWork;

import com.zhy.autolayout.AutoLayoutActivity;

/*
 * 关于我们
 */
@SuppressLint("JavascriptInterface")
public class AboutActivity extends AutoLayoutActivity implements OnClickListener {

	// 标题返回
	private ImageView title_back;
	// 标题名
	private TextView title_name;
	// 根局部
	private LinearLayout linearLayout;
	// 进度条
	private ProgressBar pb;
	// web
	private WebView about_web;

	private WebSettings mWebSettings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestFeature before setContentView and throws if the order is
		// swapped.
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.about);
		ActivityManager.getInstance().pushActivity(this);
		initView();
		initData();
	}

	private void initView() {

		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.about_us));

		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		pb = (ProgressBar) findViewById(R.id.pb);
		// WebChromeClient reports progress from 0 to 100, so this max lets the value be passed
		// straight through.
		pb.setMax(100);
		about_web = (WebView) findViewById(R.id.about_web);

	}

	private void initData() {
		mWebSettings = about_web.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setLightTouchEnabled(true);
		mWebSettings.setSupportZoom(true);
		about_web.setHapticFeedbackEnabled(false);
		about_web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				pb.setProgress(progress);
				// Once the page reports 100 the bar is hidden, and only the retry path below shows
				// it again.
				if (progress == 100) {
					pb.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, progress);
			}

		});
		// Runs after the chrome client is set so that the first load already updates the bar.
		netWork();
	}

	/**
	 * 判断网络
	 */
	private void netWork() {
		if (NetWorkUtils.isNetworkAvailable(this)) {
			about_web.loadUrl("http://app.example/service/about.html");

		} else {
			pb.setVisibility(View.GONE);
			about_web.setVisibility(View.GONE);
			// 无网络提示
			NoNetWork noNetWork = new NoNetWork();
			noNetWork.NoNetWork(this, linearLayout);
			noNetWork.setOnClick(new NoNetWork.NoWorkInterface() {

				@Override
				public void initDatas() {
					// 重新加载数据
					about_web.loadUrl("http://app.example/service/about.html");
					// Re-shows both views hidden in the no-network branch so the retried load is
					// visible.
					pb.setVisibility(View.VISIBLE);
					about_web.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().popActivity(this);
	}

}
