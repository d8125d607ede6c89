/*
 * Measures a grid's height from its rows, so the list wraps its content up to maxHeight and
 * scrolls beyond it. onMeasure measures the first item of each row at an exact cell width and adds
 * up the heights, stopping at the cap. Layout passes that throw IndexOutOfBoundsException are
 * caught and printed, as in KasLinearLayoutManager.
 */
package tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A GridLayoutManager whose height wraps its rows up to a maximum height (0: no limit), so a list
 * in a dialog grows with its content and scrolls past the limit.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    /**
     * Pixel cap on the measured height; 0 or less means no cap.
     */
    private final int maxHeight;

    public WrapContentGridLayoutManager(Context context, int spanCount, int maxHeight) {
        super(context, spanCount);
        this.maxHeight = maxHeight;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int count = state.getItemCount();
        // An empty list or a fixed height needs no row measuring, so the normal measure is used.
        if (count == 0 || View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        int width = View.MeasureSpec.getSize(widthSpec);
        // Each cell gets an equal share of the measured width, e.g. 900 px over 3 spans gives 300
        // px.
        int rowWidthSpec = View.MeasureSpec.makeMeasureSpec(width / getSpanCount(), View.MeasureSpec.EXACTLY);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = getPaddingTop() + getPaddingBottom();
        // Steps by span count, so only the first item of each row is measured: 10 items in 3 spans
        // measure positions 0, 3, 6 and 9, and each row counts as tall as its first item.
        for (int i = 0; i < count; i += getSpanCount()) {
            View child = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            child.measure(rowWidthSpec, unspecified);
            height += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Gives the view back to the recycler so that measuring keeps no extra views.
            recycler.recycleView(child);
            // Once the sum reaches the cap, e.g. 700 against a maxHeight of 600, the height
            // becomes 600 and no further rows are measured.
            if (maxHeight > 0 && height >= maxHeight) {
                height = maxHeight;
                break;
            }
        }
        // resolveSize keeps the result within an AT_MOST limit set by the parent.
        setMeasuredDimension(width, View.resolveSize(height, heightSpec));
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
