/*
 * Lists name/value attribute pairs, one inflated row per item. The adapter works for product
 * attributes and also, through the wildcard, for demand category attributes.
 */
package cn.calberia.CalbeRiaSeller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.bean.ProductDetailData;

import java.util.List;

/**
 * 产品（及需求）详情规格列表adapter：属性名与属性值
 */
public class ListViewProductAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The bounded wildcard lets a List<CategoryAttrs> be passed unchanged, since CategoryAttrs
	 * extends Attrs.
	 */
	private List<? extends ProductDetailData.Attrs> attrs;

	public ListViewProductAdapter(Context mContext, List<? extends ProductDetailData.Attrs> attrs) {
		this.mContext = mContext;
		this.attrs = attrs;
	}

	@Override
	public int getCount() {
		return attrs.size();
	}

	@Override
	public Object getItem(int position) {
		return attrs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and both text views are rewritten for every position, so no stale
		// value stays on a reused row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview_attr, parent, false);
		}
		ProductDetailData.Attrs attr = attrs.get(position);
		((TextView) convertView.findViewById(R.id.item_attr_name)).setText(attr.getAttrName());
		((TextView) convertView.findViewById(R.id.item_attr_value)).setText(attr.getAttrValue());
		return convertView;
	}
}
