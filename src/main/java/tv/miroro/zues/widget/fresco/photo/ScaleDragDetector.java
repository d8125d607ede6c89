/*
 * Turns raw touch events into pinch-scale, drag and fling callbacks on an
 * OnScaleDragGestureListener. Each event passed to onTouchEvent goes first to a
 * ScaleGestureDetector, whose callbacks here forward scale steps and the end of scaling. It then
 * goes through updateActivePointer, which picks the finger to follow, and then through
 * processMotionAction, which measures that finger's movement. A VelocityTracker lives from
 * ACTION_DOWN until ACTION_UP or ACTION_CANCEL and feeds the fling check on release.
 */
package tv.miroro.zues.widget.fresco.photo;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class ScaleDragDetector implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Last position of the followed pointer. Until a drag starts these stay at the down point, so
     * the slop test measures total travel rather than per-event steps.
     */
    float lastTouchX;
    float lastTouchY;
    private boolean isDragging;

    /**
     * Id of the followed pointer; -1 equals MotionEvent.INVALID_POINTER_ID, meaning no finger is
     * being followed.
     */
    private int activePointerId = -1;
    /**
     * Index of activePointerId within the current event, recomputed on every event because indices
     * shift as fingers go down and up.
     */
    private int activePointerIndex = 0;

    private final ScaleGestureDetector scaleDetector;
    private VelocityTracker velocityTracker;
    private final OnScaleDragGestureListener listener;
    private final float minimumFlingVelocity;
    private final float touchSlop;

    public ScaleDragDetector(Context context, OnScaleDragGestureListener listener) {
        scaleDetector = new ScaleGestureDetector(context, this);
        this.listener = listener;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        // Returning false for a NaN or infinite factor leaves the event unhandled, so
        // ScaleGestureDetector keeps accumulating the span change instead of resetting its
        // baseline.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) return false;
        listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        listener.onScaleEnd();
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public boolean isDragging() {
        return isDragging;
    }

    /**
     * When findPointerIndex gave -1 or an index the event lacks, the lookup throws and the first
     * pointer's X is used instead; getActiveY falls back the same way.
     */
    private float getActiveX(MotionEvent ev) {
        try {
            return MotionEventCompat.getX(ev, activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return MotionEventCompat.getY(ev, activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    /**
     * Always returns true so the view keeps receiving the rest of the gesture. The active pointer
     * must be updated before processMotionAction reads coordinates with its index.
     */
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        final int action = MotionEventCompat.getActionMasked(event);
        updateActivePointer(action, event);
        processMotionAction(action, event);
        return true;
    }

    private void updateActivePointer(int action, MotionEvent ev) {
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            activePointerId = ev.getPointerId(0);
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            activePointerId = MotionEvent.INVALID_POINTER_ID;
            break;
        case MotionEvent.ACTION_POINTER_UP:
            final int pointerIndex = MotionEventCompat.getActionIndex(ev);
            final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
            if (pointerId == activePointerId) {
                // Only indices 0 and 1 are considered. If the followed finger lifts, tracking
                // moves to the other one and the last position resets to it, so the next move does
                // not report a jump equal to the distance between the fingers.
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                lastTouchX = MotionEventCompat.getX(ev, newPointerIndex);
                lastTouchY = MotionEventCompat.getY(ev, newPointerIndex);
            }
            break;
        }
        // With no valid pointer id, the index of pointer id 0 is used as a default.
        activePointerIndex = MotionEventCompat.findPointerIndex(ev,
            activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
    }

    private void processMotionAction(int action, MotionEvent event) {
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            velocityTracker = VelocityTracker.obtain();
            if (null != velocityTracker) {
                velocityTracker.addMovement(event);
            }
            lastTouchX = getActiveX(event);
            lastTouchY = getActiveY(event);
            isDragging = false;
            break;

        case MotionEvent.ACTION_MOVE:
            final float x = getActiveX(event);
            final float y = getActiveY(event);
            final float dx = x - lastTouchX, dy = y - lastTouchY;

            if (!isDragging) {
                // Example: with a slop of 8 px, a move of dx 6 and dy 8 gives distance 10, so
                // dragging starts and onDrag receives 6 and 8 in that same event. Once set,
                // isDragging stays true until the next ACTION_DOWN.
                isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
            }

            if (isDragging) {
                listener.onDrag(dx, dy);

                lastTouchX = x;
                lastTouchY = y;
                if (null != velocityTracker) {
                    velocityTracker.addMovement(event);
                }
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            if (null != velocityTracker) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            break;

        case MotionEvent.ACTION_UP:
            if (isDragging && null != velocityTracker) {
                lastTouchX = getActiveX(event);
                lastTouchY = getActiveY(event);

                velocityTracker.addMovement(event);
                // 1000 gives velocities in pixels per second, the units of
                // getScaledMinimumFlingVelocity. The larger absolute component decides, both
                // components are negated before reaching onFling, and a tap without a drag never
                // flings.
                velocityTracker.computeCurrentVelocity(1000);

                final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();

                if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumFlingVelocity) {
                    listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
                }
            }
            if (null != velocityTracker) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            break;
        default:
            break;
        }
    }


}
