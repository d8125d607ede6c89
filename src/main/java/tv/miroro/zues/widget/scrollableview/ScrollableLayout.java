/*
 * Extends ScrollView so that its own scroll range (everything above the inner content) is used up
 * first. onInterceptTouchEvent saves the y of each ACTION_DOWN in lastY. Once getScrollY() reaches
 * maxScrollY(), later moves are compared with lastY to decide whether the gesture stays with the
 * inner content. fling() measures how far a fling would pass that same maxScrollY() and reports
 * the excess through the listener. Both delegates are optional and are set after construction;
 * with neither set the view behaves as a plain ScrollView.
 */
package tv.miroro.zues.widget.scrollableview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A vertical scroll view whose header scrolls away first; once it is fully scrolled, touches that
 * the inner content can take (asked through the {@link CanScrollVerticallyDelegate}) go to the
 * content, and a fling that hits the end is handed on through the {@link OnFlingOverListener}.
 */
public class ScrollableLayout extends ScrollView {

    private CanScrollVerticallyDelegate canScrollVerticallyDelegate;
    private OnFlingOverListener onFlingOverListener;
    /**
     * Y of the last ACTION_DOWN; it is never updated on moves, so pullingDown compares against
     * where the gesture started.
     */
    private float lastY;

    public ScrollableLayout(Context context) {
        super(context);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        this.canScrollVerticallyDelegate = delegate;
    }

    public void setOnFlingOverListener(OnFlingOverListener listener) {
        this.onFlingOverListener = listener;
    }

    private int maxScrollY() {
        // The largest scrollY the first child allows. It is 0 when there is no child or the child
        // is no taller than this view; a 1500 px child in a 1000 px view gives 500.
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getHeight() - getHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && canScrollVerticallyDelegate != null
                && getScrollY() >= maxScrollY()) {
            // scrolled to the end: content that can still scroll up keeps the gesture
            boolean pullingDown = ev.getY() > lastY;
            // At the end, a drag with the finger moving up always stays with the child. A downward
            // drag stays with the child only while it can still scroll up; otherwise ScrollView's
            // own interception decides, which lets the header be pulled back.
            if (!pullingDown || canScrollVerticallyDelegate.canScrollVertically(-1)) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        // Taken before super.fling, so it is the distance left to the end from where the fling
        // starts.
        int remaining = maxScrollY() - getScrollY();
        super.fling(velocityY);
        if (velocityY > 0 && onFlingOverListener != null) {
            // the distance the fling would go beyond the end, at a plain deceleration estimate
            int distance = (int) (velocityY * velocityY / (2f * 4000f)) - remaining;
            if (distance > 0) {
                onFlingOverListener.onFlingOver(distance, 250L);
            }
        }
    }

    /** Scrolls smoothly to y; the returned animator is already started. */
    public ValueAnimator animateScroll(int y) {
        // Targets beyond the end are clamped to maxScrollY(). Each animation frame calls scrollTo
        // with the interpolated value, and the caller gets the animator back so it can cancel it.
        ValueAnimator animator = ValueAnimator.ofInt(getScrollY(), Math.min(y, maxScrollY()));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
        return animator;
    }
}
