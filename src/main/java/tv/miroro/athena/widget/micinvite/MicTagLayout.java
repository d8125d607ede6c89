/*
 * Shows the mic-room tags as small white labels in one horizontal row, each label's background
 * being the tag's colour. Every setData call clears the previous labels first, so a null list
 * leaves the row empty. A single 4 dp value serves as each label's side padding and its right
 * margin. Colour text is accepted with or without a leading "#".
 */
package tv.miroro.athena.widget.micinvite;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tv.miroro.im.client.nav.NavItem;
import tv.miroro.zues.utils.AppUtils;

/**
 * The tags of a mic room in a row, each as its name on its colour.
 */
public class MicTagLayout extends LinearLayout {

    public MicTagLayout(Context context) {
        this(context, null);
    }

    public MicTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setData(List<NavItem.MicTag> tags) {
        removeAllViews();
        if (tags == null) {
            return;
        }
        int padding = AppUtils.dp2px(getContext(), 4.0F);
        for (NavItem.MicTag tag : tags) {
            TextView view = new TextView(getContext());
            view.setText(tag.getName());
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            view.setTextColor(Color.WHITE);
            view.setPadding(padding, 0, padding, 0);
            view.setBackgroundColor(parseColor(tag.getColor()));
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = padding;
            addView(view, params);
        }
    }

    private static int parseColor(String color) {
        try {
            // E.g. "ff0000" becomes "#ff0000". Colour text that cannot be parsed, or a null
            // colour, falls to gray instead of throwing.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (RuntimeException e) {
            return Color.GRAY;
        }
    }
}
