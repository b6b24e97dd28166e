/*
 * Pages a fixed list of ImageViews one to one. Tapping page n opens ZoomImageViewActivity with the
 * whole urls array and n as the starting position.
 */
package cn.calberia.CalbeRiaSeller.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.calberia.CalbeRiaSeller.activity.ZoomImageViewActivity;

import java.util.List;

/**
 * 产品/需求详情图片adapter，点击图片查看大图
 */
public class DetailsPageAdapter extends PagerAdapter {
	private Context mContext;
	private List<ImageView> imageList;
	/**
	 * Must line up with imageList index by index, since the clicked page's position is passed as
	 * the index into this array.
	 */
	private String[] urls;

	public DetailsPageAdapter(Context context, List<ImageView> imageList, String[] urls) {
		this.mContext = context;
		this.imageList = imageList;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView view = imageList.get(position);
		// The listener is set again each time a page is built; position is final so each click
		// reports its own page.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ZoomImageViewActivity.class);
				intent.putExtra("image", urls);
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Each ImageView belongs to exactly one page, so it can be removed here without affecting
		// other pages.
		container.removeView((View) object);
	}
}
