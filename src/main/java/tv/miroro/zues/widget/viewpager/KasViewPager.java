/*
 * ViewPager with a switch, setNoFocus(true), that makes it neither intercept nor handle touches,
 * so swiping between pages stops and children get every event. It also swallows an
 * IllegalArgumentException from ViewPager's own intercept.
 */
package tv.miroro.zues.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off (setNoFocus(true)), so touches go to its
 * children.
 */
public class KasViewPager extends ViewPager {

    private boolean noFocus;

    public KasViewPager(Context context) {
        super(context);
    }

    public KasViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoFocus(boolean noFocus) {
        this.noFocus = noFocus;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noFocus) {
            // Returning false leaves the whole gesture with the child that received ACTION_DOWN.
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // pointer index out of range on multi-touch in a zoomed child
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With noFocus set, super is never called, so the pager gets no drag events at all.
        return !noFocus && super.onTouchEvent(ev);
    }
}
