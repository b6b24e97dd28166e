/*
 * A ViewGroup that places children left to right and wraps to a new row when the next child would
 * pass the right padding. onMeasure and onLayout share layoutRows. Measuring runs it without
 * placing children to get the content size, and layout runs it again at the final width to place
 * them. Children need MarginLayoutParams, which generateLayoutParams supplies for children
 * inflated from XML.
 */
package cn.calberia.CalbeRiaSeller.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局: 子控件从左到右排列, 一行放不下时换到下一行(分类属性的标签)
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is measured against the full parent spec with nothing counted as used;
            // fitting into rows happens afterwards.
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        // With an unbounded width every child fits on one row, so the content width becomes the
        // sum of the child widths.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        // 按行排一遍, 得到内容的宽和高
        int[] size = layoutRows(maxWidth, false);
        // resolveSize keeps the content size within an AT_MOST limit and takes the given size
        // under EXACTLY.
        setMeasuredDimension(resolveSize(size[0], widthMeasureSpec), resolveSize(size[1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the width is passed; child coordinates are relative to this view, so rows start at
        // the top padding.
        layoutRows(r - l, true);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * 逐个放置子控件, 超出一行的宽度就换行; layout 为 true 时真正摆放。返回内容的宽和高(含内边距)
     */
    private int[] layoutRows(int width, boolean layout) {
        int right = width - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0, contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A row wraps only when the child would cross the right edge and the row already holds
            // something, so a child wider than the row sits alone on it. Example: with the right
            // edge at 100, x at 70 and w at 40, the child wraps.
            if (x + w > right && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout) {
                // Margins offset the child inside its slot; w and h already include both margins.
                int cl = x + lp.leftMargin, ct = y + lp.topMargin;
                child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
            contentWidth = Math.max(contentWidth, x);
        }
        // The last row's height is added here because y only grows when a row wraps.
        return new int[]{contentWidth + getPaddingRight(), y + rowHeight + getPaddingBottom()};
    }
}
