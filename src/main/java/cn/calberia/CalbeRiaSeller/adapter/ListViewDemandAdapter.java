/*
 * Shows a demand's category attributes with the product attribute row layout.
 */
package cn.calberia.CalbeRiaSeller.adapter;

import android.content.Context;

import cn.calberia.CalbeRiaSeller.bean.DemandDetail;

import java.util.List;

/**
 * 需求详情属性列表adapter，与产品详情的规格列表相同
 */
public class ListViewDemandAdapter extends ListViewProductAdapter {

	public ListViewDemandAdapter(Context mContext, List<DemandDetail.Category.CategoryAttrs> attrs) {
		super(mContext, attrs);
	}
}
