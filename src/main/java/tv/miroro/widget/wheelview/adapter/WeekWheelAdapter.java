/*
 * Shows each day's text, and an empty row when the item or its text is null.
 */
package tv.miroro.widget.wheelview.adapter;

import android.content.Context;

import tv.miroro.widget.wheelview.common.WeekWheelData;

/**
 * Wheel rows showing days.
 */
public class WeekWheelAdapter extends BaseWheelAdapter<WeekWheelData> {

    public WeekWheelAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getText(WeekWheelData item) {
        return item == null || item.text == null ? "" : item.text;
    }
}
