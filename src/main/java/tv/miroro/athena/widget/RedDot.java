/*
 * Shows a count badge as a centred text view. init sets the text style once. setNumber sets the
 * background and then, by range, hides the badge for counts of zero or less, shows counts from 1
 * to 99 as digits, and shows a fixed string resource for larger counts.
 */
package tv.miroro.athena.widget;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import tv.miroro.athena.R;

public class RedDot extends AppCompatTextView {
    public RedDot(Context context) {
        this(context, null);
    }

    public RedDot(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedDot(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * textSize goes through setTextSize(float), so it is taken in scaled pixels, while minWidth is
     * in pixels.
     */
    public void init(@ColorInt int textColor, int textSize, @Px int minWidth) {
        setTextColor(textColor);
        setTextSize(textSize);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        setMinWidth(minWidth);
    }

    public void setNumber(int number, @DrawableRes int bgRes, @Px int padding) {
        setBackgroundResource(bgRes);
        // INVISIBLE rather than GONE, so the badge keeps its space in the layout; the background
        // is still set first.
        if (number <= 0) {
            setVisibility(View.INVISIBLE);
        } else if (number > 0 && number < 10) {
            setVisibility(View.VISIBLE);
            setText(String.valueOf(number));
            setPadding(padding, 0, padding, 0);
        } else if (number >= 10 && number <= 99) {
            setVisibility(View.VISIBLE);
            setText(String.valueOf(number));
            setPadding(padding, 0, padding, 0);
        } else {
            setVisibility(View.VISIBLE);
            setText(R.string.im_red_dot_number);
            setPadding(padding, 0, padding, 0);

        }
    }
}
