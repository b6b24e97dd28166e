/*
 * Fills each list row with one order line's picture, name, unit price and quantity, taken from the
 * list given to the constructor. getView reuses a recycled row when the list view passes one in.
 * It finds the row's child views only once, keeps them in a ViewHolder stored as the row's tag,
 * and later binds read them back from that tag.
 */
package cn.calberia.CalbeRiaSeller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.bean.OrdersManagerList;
import cn.calberia.CalbeRiaSeller.util.ImageLoaderUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class OrdersManagerListViewAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Kept by reference from the constructor; getCount and getView read it on every call, so
	 * changes made to this list show after the list view refreshes.
	 */
	private List<OrdersManagerList.details> list = null;

	public OrdersManagerListViewAdapter(Context mContext,
			List<OrdersManagerList.details> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are cached in the tag; otherwise the tag set below hands them back without new
		// lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_ordersmanager_listview, null);
			holder.listview_image = (ImageView) convertView
					.findViewById(R.id.listview_image);
			holder.listview_name = (TextView) convertView
					.findViewById(R.id.listview_name);
			holder.listview_price = (TextView) convertView
					.findViewById(R.id.listview_price);
			holder.listview_num = (TextView) convertView
					.findViewById(R.id.listview_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrdersManagerList.details ds = list.get(position);
		// The "0.00" pattern always prints two decimals: a price of 3.5 shows as "¥3.50 / "
		// followed by the unit.
		DecimalFormat df = new DecimalFormat("0.00");

		if (ds.getProductPic() != null) {
			ImageLoader.getInstance().displayImage(ds.getProductPic(),
					holder.listview_image, ImageLoaderUtils.initOptions());
		}
		holder.listview_name.setText(ds.getProductName());
		holder.listview_price.setText("¥" + df.format(ds.getPrice()) + " / "
				+ ds.getUnit());
		// Quantity and unit are joined with no separator between them.
		holder.listview_num.setText(ds.getNum() + ds.getUnit());
		return convertView;
	}

	public class ViewHolder {
		ImageView listview_image;
		TextView listview_name;
		TextView listview_price;
		TextView listview_num;
	}
}
