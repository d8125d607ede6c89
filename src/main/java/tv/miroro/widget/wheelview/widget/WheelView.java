/*
 * Turns a ListView into a picker. onMeasure fixes the height to wheelSize rows and pads top and
 * bottom, so the first and last items can reach the middle row; when scrolling stops, the row over
 * the middle is snapped into place and remembered, and every scroll recolours rows so the middle
 * one stands out. Selections are data indexes, and looping list positions fold back by modulo data
 * size. setWheelAdapter must come before setWheelData.
 */
package tv.miroro.widget.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import tv.miroro.widget.wheelview.adapter.BaseWheelAdapter;

/**
 * A picker wheel: wheelSize rows are shown, the middle one is the selection. Scrolling stops on a
 * row; a looping wheel goes round.
 */
public class WheelView<T> extends ListView implements AbsListView.OnScrollListener {

    public enum Skin {
        None
    }

    /** Colours of the selected and the other rows, and the width of the lines around the selection. */
    public static class WheelViewStyle {
        public int selectedTextColor = 0xFF000000;
        public int textColor = 0xFF888888;
        public int strokeWidth;
    }

    private BaseWheelAdapter<T> adapter;
    private int wheelSize = 3;
    private int rowHeight;
    private boolean loop;
    private int selectedIndex;
    private WheelViewStyle style = new WheelViewStyle();
    private final Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rows are 40 dp high, e.g. 120 px at density 3; padding, snapping and the lines all use
        // this height.
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        setVerticalScrollBarEnabled(false);
        setDivider(null);
        setSelector(android.R.color.transparent);
        setOnScrollListener(this);
        setWillNotDraw(false);
        linePaint.setColor(0xFFE5E5E5);
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        this.adapter = adapter;
        // The adapter takes the wheel's loop flag and row height, so values set before it still
        // reach it.
        adapter.setLoop(loop);
        adapter.setRowStyle(rowHeight, style.textColor);
        setAdapter(adapter);
    }

    public void setWheelSize(int wheelSize) {
        // Even sizes are raised to odd so one row sits exactly in the middle: 4 becomes 5, 3 stays
        // 3.
        this.wheelSize = wheelSize % 2 == 0 ? wheelSize + 1 : wheelSize;
        requestLayout();
    }

    public void setWheelData(List<T> data) {
        adapter.setData(data);
        setSelection(0);
    }

    public void setSkin(Skin skin) {
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        linePaint.setStrokeWidth(style.strokeWidth);
        if (adapter != null) {
            adapter.setRowStyle(rowHeight, style.textColor);
        }
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        if (adapter != null) {
            adapter.setLoop(loop);
        }
    }

    public void setWheelClickable(boolean clickable) {
        setClickable(clickable);
    }

    /** Puts the item at position (an index into the data) in the middle. */
    @Override
    public void setSelection(int position) {
        int size = adapter == null ? 0 : adapter.getDataSize();
        if (size == 0) {
            return;
        }
        // Out-of-range indexes are clamped: 9 with 5 items selects 4, and -2 selects 0.
        position = Math.max(0, Math.min(position, size - 1));
        // With 5 looping items there are 5000 rows; 5000 / 5 / 2 = 500 repeats, so index 2 becomes
        // list position 2502.
        if (loop) {
            // start in the middle of the repeats, so both directions can go round
            position += size * (adapter.getCount() / size / 2);
        }
        // the list is padded by the rows above the middle, so the row put at the top of the
        // content sits in the middle (also before the first measure sets the padding)
        selectedIndex = position % size;
        super.setSelectionFromTop(position, rowHeight * (wheelSize / 2) - getListPaddingTop());
        highlight();
    }

    /** The index into the data of the item in the middle. */
    public int getCurrentPosition() {
        int size = adapter == null ? 0 : adapter.getDataSize();
        if (size == 0) {
            return -1;
        }
        int middle = middleChild();
        // Before layout no row covers the middle, so the remembered index is returned; otherwise
        // first visible 4998 with middle child 1 and 5 items gives 4999 % 5 = 4.
        return middle < 0 ? selectedIndex : (getFirstVisiblePosition() + middle) % size;
    }

    /** The child row over the middle of the wheel, or -1 before layout. */
    private int middleChild() {
        // The middle row starts at the top padding, so its centre is half a row lower: with 80 px
        // padding and 40 px rows, y = 100.
        int center = getPaddingTop() + rowHeight / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() <= center && child.getBottom() > center) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the rows above the middle are padded: 1 row for size 3, 2 for size 5.
        int padding = rowHeight * (wheelSize / 2);
        setPadding(0, padding, 0, padding);
        // Rows may then draw inside the padding, so those above and below the middle stay visible.
        setClipToPadding(false);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowHeight * wheelSize, MeasureSpec.EXACTLY));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            int middle = middleChild();
            if (middle < 0) {
                return;
            }
            // Distance of the middle row's top from its slot; scrolling by it aligns the row
            // whether it stopped above (negative) or below.
            int offset = getChildAt(middle).getTop() - getPaddingTop();
            if (offset != 0) {
                smoothScrollBy(offset, 100);
            }
            // Read before the snap scroll finishes; the row found already covers the centre, so it
            // is the one that lands there.
            selectedIndex = getCurrentPosition();
            highlight();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        highlight();
    }

    private void highlight() {
        if (adapter == null) {
            return;
        }
        int current = getCurrentPosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                // Folds the list position into a data index as getCurrentPosition does; max with 1
                // avoids dividing by zero on an empty list.
                int position = (getFirstVisiblePosition() + i) % Math.max(1, adapter.getDataSize());
                ((TextView) child).setTextColor(position == current ? style.selectedTextColor : style.textColor);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (style.strokeWidth > 0) {
            // The two lines frame the middle row: its top at the padding height and its bottom one
            // row lower.
            int top = rowHeight * (wheelSize / 2);
            canvas.drawLine(0, top, getWidth(), top, linePaint);
            canvas.drawLine(0, top + rowHeight, getWidth(), top + rowHeight, linePaint);
        }
    }
}
