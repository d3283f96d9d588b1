/*
 * Measures the grid to its full content height so it does not scroll on its own inside a form. The
 * height is the padding plus the row count times one measured cell with its margins. The width is
 * whatever size the parent spec offers.
 */
package com.a720.flood.comm;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 量出全部行高的GridLayoutManager，使图片网格在滚动的表单里整个显示。
 * 按第一格的高度乘行数计算（网格各格等高，竖向排列）。
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // 关闭自动测量，RecyclerView才会用下面的onMeasure
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = getPaddingTop() + getPaddingBottom();
        // With no items, the height is only the vertical padding.
        int count = state.getItemCount();
        if (count > 0) {
            View child = recycler.getViewForPosition(0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / getSpanCount()
                    - lp.leftMargin - lp.rightMargin;
            // Cell width is one span's share minus the side margins, clamped at 0. The height spec
            // honours lp.height, so a fixed-height cell measures to exactly that height.
            child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(cellWidth, 0), View.MeasureSpec.EXACTLY),
                    ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0, lp.height));
            // Rounds up: 4 items over 3 spans gives (4 + 2) / 3 = 2 rows. With 160px cells and 8px
            // margins, that is 2 × 176 = 352px plus padding.
            int rows = (count + getSpanCount() - 1) / getSpanCount();
            height += rows * (child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            // Returns the measured probe view to the recycler so layout can reuse it.
            recycler.recycleView(child);
        }
        setMeasuredDimension(width, height);
    }
}
