/*
 * Shows the user agreement page in a WebView, with a progress bar that follows the page load.
 * onCreate requests the window progress feature, inflates the layout and registers with
 * ActivityManager. initView then finds the views, and initData configures the WebView before
 * netWork loads the page. If no network is available, the bar and the WebView are hidden, and
 * NoNetWork is given a callback that loads the page and shows both again.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.os.Bundle;
import android.view.View;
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

public class ProvisionActivity extends AutoLayoutActivity implements View.OnClickListener {
    private WebView provision_webview;
    private WebSettings mWebSettings;
    private ImageView title_back;
    private TextView title_name;
    private ProgressBar progressBar;
    private LinearLayout linearLayout;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView and throws
        // otherwise, so this call must stay ahead of it.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.register_provision);

        ActivityManager.getInstance().pushActivity(this);

        initView();
        initData();
    }

    private void initView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getString(R.string.user_agreement));
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // WebChromeClient reports progress from 0 to 100, so each value maps directly onto the
        // bar.
        progressBar.setMax(100);
        provision_webview = (WebView) findViewById(R.id.provision_webview);
    }
    

    private void initData() {

        mWebSettings = provision_webview.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setLightTouchEnabled(true);
        mWebSettings.setSupportZoom(true);
        provision_webview.setHapticFeedbackEnabled(false);
        provision_webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Activity和Webview根据加载程度决定进度条的进度大小
                // 当加载到100%的时候 进度条自动消失
                progressBar.setProgress(progress);
                // The bar is hidden only when progress reaches exactly 100. A retry through the
                // NoNetWork callback makes it visible again.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, progress);
            }
        });
        
        netWork();
    }

    private void netWork() {                  //判断是否连接网络
        if (NetWorkUtils.isNetworkAvailable(this)) {
            // The page is fetched only if NetWorkUtils reports a connection at this moment; later
            // changes in connectivity are not watched here.
            provision_webview.loadUrl("http://app.shop.example/agreement/index.html");
        } else {
            progressBar.setVisibility(View.GONE);
            provision_webview.setVisibility(View.GONE);
            NoNetWork n = new NoNetWork();
            n.NoNetWork(this, linearLayout);
            n.setOnClick(new NoNetWork.NoWorkInterface() {
                // Called back by NoNetWork. It loads the page without checking the network again,
                // then restores the bar and the WebView that netWork hid.
                public void initDatas() {

                    provision_webview.loadUrl("http://app.shop.example/agreement/index.html");
                    progressBar.setVisibility(View.VISIBLE);
                    provision_webview.setVisibility(View.VISIBLE);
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

            default:
                break;
        }
    }

    protected void onDestroy() {
        // Pops this activity from ActivityManager, matching the push in onCreate.
        super.onDestroy();
        // 把当前的Activity弹栈
        ActivityManager.getInstance().popActivity(this);

    }

}
