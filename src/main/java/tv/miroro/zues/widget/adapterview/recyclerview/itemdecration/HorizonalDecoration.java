/*
 * Reserves a gap of a set height under each row of a vertical list and paints a bar of one colour
 * into it. getItemOffsets and onDraw both ask hasDivider, so the gap and the bar always agree. The
 * Builder resolves the colour and the pixel size from resources before the decoration is made.
 */
package tv.miroro.zues.widget.adapterview.recyclerview.itemdecration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider of a given size and colour below each row of a vertical list (the last row too only
 * when showLastDivider() was set).
 */
public class HorizonalDecoration extends RecyclerView.ItemDecoration {

    private final int size;
    private final boolean showLastDivider;
    private final Paint paint = new Paint();

    private HorizonalDecoration(Builder builder) {
        this.size = builder.size;
        this.showLastDivider = builder.showLastDivider;
        paint.setColor(builder.color);
    }

    /**
     * A row gets a divider when it has an adapter position and either every row gets one or it is
     * not the last; with 5 items, positions 0 to 3 get one and position 4 only with
     * showLastDivider.
     */
    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        return position != RecyclerView.NO_POSITION && (showLastDivider || position < count - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so the divider sits under the row inside the reserved
        // gap.
        outRect.set(0, 0, 0, hasDivider(view, parent) ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A Builder without colorResId leaves colour 0, which is fully transparent, so drawing is
        // skipped while the gap stays.
        if (paint.getAlpha() == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // The bar spans the list's width inside its horizontal padding, from the row's
                // bottom edge down by size pixels.
                int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Stays 0 pixels unless sizeResId is called, which gives no gap at all.
         */
        private int size;
        private int color;
        private boolean showLastDivider;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder colorResId(int colorRes) {
            color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder sizeResId(int dimenRes) {
            size = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public Builder showLastDivider() {
            showLastDivider = true;
            return this;
        }

        public HorizonalDecoration build() {
            return new HorizonalDecoration(this);
        }
    }
}
