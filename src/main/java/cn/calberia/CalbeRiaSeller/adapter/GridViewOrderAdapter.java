/*
 * Same local-image grid with a trailing add cell, reused for the quote screen.
 */
package cn.calberia.CalbeRiaSeller.adapter;

import android.content.Context;

import java.util.List;

/**
 * 接单（报价）的图片网格adapter，与添加产品的图片网格相同
 */
public class GridViewOrderAdapter extends GridViewAddAdapter {

	public GridViewOrderAdapter(Context mContext, List<String> imagePaths) {
		super(mContext, imagePaths);
	}
}
