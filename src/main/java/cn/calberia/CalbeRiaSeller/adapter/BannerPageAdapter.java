/*
 * Feeds a ViewPager from a fixed list of ImageViews. With two or more images the page count is
 * effectively endless, and each page shows the image at position modulo the list size.
 */
package cn.calberia.CalbeRiaSeller.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 首页轮播图adapter
 */
public class BannerPageAdapter extends PagerAdapter {
	private List<ImageView> imageList;

	public BannerPageAdapter(Context context, List<ImageView> imageList) {
		this.imageList = imageList;
	}

	@Override
	public int getCount() {
		// 多于一张时无限循环，页码对图片数取模
		return imageList.size() > 1 ? Integer.MAX_VALUE : imageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 images, position 7 maps to 7 % 3 = 1. An empty list gives a count of 0, so this
		// modulo by zero is never reached.
		ImageView view = imageList.get(position % imageList.size());
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 图片在不同页码间复用，由instantiateItem移出再加入，这里不移除，以免移走正在显示的页
	}
}
