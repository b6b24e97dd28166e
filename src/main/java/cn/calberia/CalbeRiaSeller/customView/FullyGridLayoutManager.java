/*
 * A GridLayoutManager for use inside a vertical ScrollView. When the height is unbounded it
 * requests so much extra layout space that every row gets laid out, and the RecyclerView measures
 * to its full content height.
 */
package cn.calberia.CalbeRiaSeller.customView;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 放在 ScrollView 里的网格布局: 高度不限时把所有的行都排出来, RecyclerView 的高度就是全部行的高度
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // 测量时(ScrollView 给的高度模式是 UNSPECIFIED)多留出足够的空间, 自动测量就按全部子项算高度
        return getHeightMode() == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE / 4
                : super.getExtraLayoutSpace(state);
    }
}
