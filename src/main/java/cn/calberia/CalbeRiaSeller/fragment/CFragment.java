/*
 * Shows the seller's store page: an image, the shop name, the certification state, and entry
 * points to the product, store, share and QR-code screens. When the network is available at
 * creation, initData is posted to the handler. It POSTs with the session id header, and a
 * successful reply flows through parseJson into the Merchant field mc and then into setData, which
 * fills the views. Any activity result, such as the return from the store-info screen started with
 * request code 2, runs initData again so the state refreshes. Most menu items check the network
 * first and show a toast instead of navigating when it is down.
 */
package cn.calberia.CalbeRiaSeller.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.activity.AddProductActivity;
import cn.calberia.CalbeRiaSeller.activity.DetailsShopActivity;
import cn.calberia.CalbeRiaSeller.activity.ListProductActivity;
import cn.calberia.CalbeRiaSeller.activity.QRUploadActivity;
import cn.calberia.CalbeRiaSeller.activity.StoreInfoActivity;
import cn.calberia.CalbeRiaSeller.bean.Merchant;
import cn.calberia.CalbeRiaSeller.util.FileUtils;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.ImageLoaderUtils;
import cn.calberia.CalbeRiaSeller.util.NetWorkUtils;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;
import cn.calberia.CalbeRiaSeller.util.Utils;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的店铺
 *
 */
public class CFragment extends Fragment implements View.OnClickListener {

	private TextView title_name;

	private ImageView title_back;

	private ImageView manager_authenState;

	private TextView manager_authen;

	private RelativeLayout manager_authentication;

	private LinearLayout manager_merchandise;

	private LinearLayout manager_addmerchandise;

	private LinearLayout manager_lookshop;

	private LinearLayout manager_share;

	private LinearLayout manager_qrcode;

	private ImageView manager_image;

	private TextView manager_name;

	/**
	 * 店铺信息
	 */
	private Merchant mc;

	/**
	 * This Handler is bound to the looper of the thread that constructs the fragment. onCreateView
	 * uses it to run initData in a later message rather than inline.
	 */
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 初始化view
		View view = inflater.inflate(R.layout.cfragment, container, false);
		initView(view);
		// Without a network at creation no request is made, and the views keep their layout
		// defaults until an activity result calls initData.
		if (NetWorkUtils.isNetworkAvailable(getActivity())) {
			//获取店铺信息
			handler.post(new Runnable() {
				public void run() {
					initData();
				}
			});
		}
		return view;
	}

	private void initView(View view) {
		title_back = (ImageView) view.findViewById(R.id.title_back);
		title_back.setVisibility(View.INVISIBLE); // 隐藏返回按钮
		title_name = (TextView) view.findViewById(R.id.title_name);
		title_name.setText(getString(R.string.my_store)); // 设置title
		manager_authenState = (ImageView) view.findViewById(R.id.manager_authenState);
		manager_merchandise = (LinearLayout) view.findViewById(R.id.manager_merchandise);
		manager_addmerchandise = (LinearLayout) view.findViewById(R.id.manager_addmerchandise);
		manager_lookshop = (LinearLayout) view.findViewById(R.id.manager_lookshop);
		manager_share = (LinearLayout) view.findViewById(R.id.manager_share);
		manager_qrcode = (LinearLayout) view.findViewById(R.id.manager_qrcode);
		manager_authentication = (RelativeLayout) view.findViewById(R.id.manager_authentication);
		manager_image = (ImageView) view.findViewById(R.id.manager_image);
		manager_name = (TextView) view.findViewById(R.id.manager_name);
		manager_authen = (TextView) view.findViewById(R.id.manager_authen);
		manager_authentication.setOnClickListener(this);
		manager_merchandise.setOnClickListener(this);
		manager_addmerchandise.setOnClickListener(this);
		manager_lookshop.setOnClickListener(this);
		manager_share.setOnClickListener(this);
		manager_qrcode.setOnClickListener(this);
	}

	/**
	 * 处理跳转事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manager_authentication: // 认证
			// GlobalVariable.tags is reset to 0 before the store-info screen opens. Unlike the
			// other items, this one does not check the network. Its result comes back through
			// onActivityResult, which reloads the store data.
			GlobalVariable.tags = 0; // 设置默认值
			Intent intent = new Intent(getActivity(), StoreInfoActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.manager_merchandise: // 管理产品
			if (NetWorkUtils.isNetworkAvailable(getActivity())) {
				Intent intent2 = new Intent(getActivity(), ListProductActivity.class);
				startActivity(intent2);
			} else {
				ToastUtils.show(getActivity(), getString(R.string.internet_no));
			}
			break;
		case R.id.manager_addmerchandise: // 添加产品
			if (NetWorkUtils.isNetworkAvailable(getActivity())) {
				Intent intent3 = new Intent(getActivity(), AddProductActivity.class);
				intent3.putExtra("flag", 2);
				startActivity(intent3);
			} else {
				ToastUtils.show(getActivity(), getString(R.string.internet_no));
			}
			break;
		case R.id.manager_lookshop: // 查看店铺
			if (NetWorkUtils.isNetworkAvailable(getActivity())) {
				Intent intent4 = new Intent(getActivity(), DetailsShopActivity.class);
				startActivity(intent4);
			} else {
				ToastUtils.show(getActivity(), getString(R.string.internet_no));
			}
			break;
		case R.id.manager_share: // 分享
			if (NetWorkUtils.isNetworkAvailable(getActivity())) {
				try {
					// The bundled asset is decoded and handed to FileUtils together with the
					// app-specific external pictures directory, which is created if it is missing.
					// showShare later reads pic_share.png from that same directory. An IOException
					// is only printed, and showShare still runs afterwards.
					InputStream is = getResources().getAssets().open("pic_share.png");
					Bitmap bmp = BitmapFactory.decodeStream(is);
					File file = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
					if (!file.exists()) {
						file.mkdirs();
					}
					FileUtils.saveShareImage(bmp, file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				showShare();
			} else {
				ToastUtils.show(getActivity(), getString(R.string.internet_no));
			}
			break;
		case R.id.manager_qrcode: // 二维码管理
			if (NetWorkUtils.isNetworkAvailable(getActivity())) {
				Intent intent5 = new Intent(getActivity(), QRUploadActivity.class);
				startActivity(intent5);
			} else {
				ToastUtils.show(getActivity(), getString(R.string.internet_no));
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 分享
	 * 
	 */
	private void showShare() {
		// The SDK is initialised on every share before the dialog is built. Title, text, comment
		// and site name come from string resources, and the same page address is given as
		// titleUrl, url and siteUrl.
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://app.seller-market.example/share/index.html");
		// text是分享文本
		oks.setText(getString(R.string.solve_the_main_requirements));
		// imagePath是图片的本地路径
		oks.setImagePath(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "pic_share.png").getPath());// 分享前已保存的图片
		// url是分享的链接
		oks.setUrl("http://app.seller-market.example/share/index.html");

		// comment是我对这条分享的评论
		oks.setComment(getString(R.string.solve_the_main_requirements));
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://app.seller-market.example/share/index.html");

		// 启动分享GUI
		oks.show(getActivity());
	}

	/**
	 * 请求用户的店铺信息
	 */
	private void initData() {
		// 请求参数
		RequestParams params = new RequestParams("https://app.seller-market.example/merchant/info");
		params.addHeader("sessionId", GlobalVariable.sessionId);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onFinished() {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Callbacks can arrive after the fragment has been detached. In that state
				// getString throws IllegalStateException, so both callbacks return early. A
				// failure is only logged.
				if (!isAdded()) return;
				LogUtil.e(getString(R.string.store_information_failure) + ex.getMessage());
			}

			@Override
			public void onSuccess(String result) {
				if (!isAdded()) return;
				// 解析json字符串
				LogUtil.e(getString(R.string.store_information_success) + result);
				parseJson(result);
			}
		});
	}

	/**
	 * 解析json
	 */
	private void parseJson(String json) {
		try {
			// The reply passes through Utils.formatSpecialString before parsing, and then the code
			// field decides the outcome. "0" maps data into a new Merchant with Gson and updates
			// the views. "1" shows the server message. "-9" logs out through RequestUtils and then
			// shows the message. Any other code does nothing. Any exception, including one from a
			// missing code key or a missing data object, is only printed.
			JSONObject all = new JSONObject(Utils.formatSpecialString(json));
			if (all.getString("code").equals("0")) {
				JSONObject obj = all.optJSONObject("data");
				mc = new Merchant();
				Gson gson = new Gson();
				mc = gson.fromJson(obj.toString(),Merchant.class);
				setData();
			} else if (all.getString("code").equals("1")) {
				ToastUtils.show(getActivity(), all.getString("message"));
			} else if (all.getString("code").equals("-9")) {
				RequestUtils.logout(getActivity());
				ToastUtils.show(getActivity(), all.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置数据
	 */
	private void setData() {
		// A null image URL or shop name leaves whatever the view already shows.
		if (mc.getBusiLicenUrl() != null) {
			ImageLoader.getInstance().displayImage(mc.getBusiLicenUrl(), manager_image,
					ImageLoaderUtils.initOptions());
		}
		if (mc.getShopName() != null) {
			manager_name.setText(mc.getShopName());
		}
		// Statuses 0 to 3 each set an icon, a label and a colour. Only status 2 uses the certified
		// icon and the manager_authen colour, and any other status leaves all three unchanged.
		if (mc.getStatus() == 0) {
			manager_authenState.setImageResource(R.drawable.ic_uncertified_shop);
			manager_authen.setText(getString(R.string.authentication));
			manager_authen.setTextColor(getResources().getColor(R.color.base_color_3));
		} else if (mc.getStatus() == 1) {
			manager_authenState.setImageResource(R.drawable.ic_uncertified_shop);
			manager_authen.setText(getString(R.string.checking));
			manager_authen.setTextColor(getResources().getColor(R.color.base_color_3));
		} else if (mc.getStatus() == 2) {
			manager_authenState.setImageResource(R.drawable.ic_certified_shop);
			manager_authen.setText(getString(R.string.have_authenticated));
			manager_authen.setTextColor(getResources().getColor(R.color.manager_authen));
		} else if (mc.getStatus() == 3) {
			manager_authenState.setImageResource(R.drawable.ic_uncertified_shop);
			manager_authen.setText(getString(R.string.have_not_passed));
			manager_authen.setTextColor(getResources().getColor(R.color.base_color_3));
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The data is reloaded for every request and result code, including a cancelled return,
		// and without the network check that onCreateView makes.
		super.onActivityResult(requestCode, resultCode, data);
		// 重新请求数据
		initData();
	}

}
