/*
 * Shows remote images for an array of URLs in a grid. Universal Image Loader loads each URL into
 * the cell's ImageView, using the shared display options.
 */
package cn.calberia.CalbeRiaSeller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.util.ImageLoaderUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 报价图片网格adapter
 */
public class MyGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private String[] picUrls;

	public MyGridViewAdapter(Context mContext, String[] picUrls) {
		this.mContext = mContext;
		this.picUrls = picUrls;
	}

	@Override
	public int getCount() {
		return picUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return picUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item layout's root must be an ImageView, because it is cast when the image is
		// loaded.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview_image, parent, false);
		}
		// Universal Image Loader binds each request to its target view, so a recycled cell shows
		// its new URL rather than a late result for the old one.
		ImageLoader.getInstance().displayImage(picUrls[position], (ImageView) convertView, ImageLoaderUtils.initOptions());
		return convertView;
	}
}
