/*
 * Sets up, on each process start, the xUtils HTTP layer, Universal Image Loader with its default
 * configuration, and JPush push, whose debug logging follows BuildConfig.DEBUG, before any
 * activity makes requests.
 */
package cn.calberia.CalbeRiaSeller;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

import cn.jpush.android.api.JPushInterface;

/**
 * 初始化网络请求、图片加载和推送
 */
public class SellerApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		JPushInterface.setDebugMode(BuildConfig.DEBUG);
		JPushInterface.init(this);
	}
}
