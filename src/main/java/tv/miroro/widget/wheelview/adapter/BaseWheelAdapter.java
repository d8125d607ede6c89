/*
 * Backs a wheel with one centred TextView per row; setData, setLoop and setRowStyle each change
 * what rows show and notify the list to rebuild. When looping, getCount multiplies the size and
 * getItem folds positions back into the data with modulo.
 */
package tv.miroro.widget.wheelview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a {@link tv.miroro.widget.wheelview.widget.WheelView}: one centred text per item. When
 * the wheel loops, the list repeats so it can be scrolled round.
 */
public abstract class BaseWheelAdapter<T> extends BaseAdapter {

    /** How often a looping list repeats. */
    static final int LOOP_TIMES = 1000;

    protected final Context context;
    protected List<T> data = new ArrayList<>();
    private boolean loop;
    private int rowHeight;
    private int textColor;

    protected BaseWheelAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        notifyDataSetChanged();
    }

    public void setRowStyle(int rowHeight, int textColor) {
        this.rowHeight = rowHeight;
        this.textColor = textColor;
        notifyDataSetChanged();
    }

    public int getDataSize() {
        return data.size();
    }

    /** The text a row shows. */
    protected abstract String getText(T item);

    @Override
    public int getCount() {
        // An empty list is never multiplied, so a looping wheel with no data has 0 rows; with 7
        // items and looping on, 7000 rows are reported.
        return loop && !data.isEmpty() ? data.size() * LOOP_TIMES : data.size();
    }

    @Override
    public T getItem(int position) {
        // Position 15 with 7 items gives item 1.
        return data.get(position % data.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(16);
        }
        // Applied on every bind, so recycled rows pick up a changed row height.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        // A colour of 0 means the row keeps its current text colour.
        if (textColor != 0) {
            view.setTextColor(textColor);
        }
        view.setText(getText(getItem(position)));
        return view;
    }
}
