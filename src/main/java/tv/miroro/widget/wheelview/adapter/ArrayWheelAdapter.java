/*
 * Shows each item's toString as the row text, and an empty row for a null item.
 */
package tv.miroro.widget.wheelview.adapter;

import android.content.Context;

/**
 * Wheel rows showing each item's text.
 */
public class ArrayWheelAdapter<T> extends BaseWheelAdapter<T> {

    public ArrayWheelAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getText(T item) {
        return item == null ? "" : item.toString();
    }
}
