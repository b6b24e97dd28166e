/*
 * Shows local image files in a grid, followed by one extra "add" cell whose position equals the
 * list size. Images are decoded in two passes, bounds first and pixels second, scaled down toward
 * a 240-pixel cell.
 */
package cn.calberia.CalbeRiaSeller.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.calberia.CalbeRiaSeller.R;

import java.util.List;

/**
 * 添加产品的图片网格adapter：本地图片之后是一个“添加”格（position == size）
 */
public class GridViewAddAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> imagePaths;

	public GridViewAddAdapter(Context mContext, List<String> imagePaths) {
		this.mContext = mContext;
		this.imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		// One more than the number of paths, for the trailing add cell; an empty list still shows
		// the add cell.
		return imagePaths.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no path, so callers get null for it.
		return position < imagePaths.size() ? imagePaths.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The item layout's root must be an ImageView, since the view is cast directly below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview_image, parent, false);
		}
		ImageView image = (ImageView) convertView;
		if (position == imagePaths.size()) {
			image.setScaleType(ImageView.ScaleType.CENTER);
			image.setImageResource(android.R.drawable.ic_menu_add);
		} else {
			// 按格子大小缩小采样，避免整张大图进内存
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePaths.get(position), opts);
			// A 3000×2000 photo gives 3000 / 240 = 12. BitmapFactory uses a power of two at or
			// below the requested value, so the result is 8. An unreadable file reports a width of
			// −1, and max(1, 0) keeps the factor at 1.
			opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 240);
			opts.inJustDecodeBounds = false;
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(position), opts));
		}
		return convertView;
	}
}
