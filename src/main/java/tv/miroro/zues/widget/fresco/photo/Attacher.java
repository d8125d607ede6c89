/*
 * Keeps one Matrix of zoom and pan for a DraweeView and updates it from touch input. onTouch
 * passes each event to ScaleDragDetector, which calls back onScale and onDrag, and also to a
 * GestureDetector whose double taps go to a SingleScaleTapListener or to a caller's listener. Each
 * change to the matrix is followed by checkBounds and then invalidate. checkBounds maps the
 * photo's bounds through the matrix and translates the photo back into place, and invalidate makes
 * PhotoDraweeView redraw with getDrawMatrix. update must first be given the photo's size: until
 * then getDisplayRect is null and checkBounds does nothing.
 */
package tv.miroro.zues.widget.fresco.photo;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

import java.lang.ref.WeakReference;

/**
 * Pinch zoom, drag and double-tap zoom for a DraweeView: keeps a matrix that PhotoDraweeView
 * applies when drawing, clamped so the photo never leaves the view's edges.
 */
public class Attacher implements View.OnTouchListener, OnScaleDragGestureListener {

    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;
    private static final long ZOOM_DURATION = 200L;

    /**
     * Every use goes through getDraweeView and returns early once the view has been collected.
     */
    private final WeakReference<DraweeView<GenericDraweeHierarchy>> draweeView;
    /**
     * Shared by all gestures and the zoom animation, and handed out as is by getDrawMatrix, so
     * callers see later changes.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Reused by getDisplayRect, so each call overwrites the rect returned by the previous one.
     */
    private final RectF displayRect = new RectF();
    private final ScaleDragDetector scaleDragDetector;
    private final GestureDetector gestureDetector;
    /**
     * Stays -1 until update gives the photo's size; getDisplayRect treats any value not above zero
     * as unknown.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;

    public Attacher(DraweeView<GenericDraweeHierarchy> view) {
        draweeView = new WeakReference<>(view);
        // Replaces any touch listener already set on the view.
        view.setOnTouchListener(this);
        scaleDragDetector = new ScaleDragDetector(view.getContext(), this);
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener());
        // Default double-tap handling; setOnDoubleTapListener swaps it out and puts it back when
        // given null.
        gestureDetector.setOnDoubleTapListener(new SingleScaleTapListener(this));
    }

    public DraweeView<GenericDraweeHierarchy> getDraweeView() {
        return draweeView.get();
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        gestureDetector.setOnDoubleTapListener(listener != null ? listener : new SingleScaleTapListener(this));
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return photoTapListener;
    }

    public OnViewTapListener getOnViewTapListener() {
        return viewTapListener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public float getMinimumScale() {
        return MIN_SCALE;
    }

    public float getMaximumScale() {
        return MAX_SCALE;
    }

    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Scale is the length of the matrix's first column, sqrt(scaleX² + skewY²). For a plain
        // scale of 2 that is sqrt(4 + 0) = 2.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    public Matrix getDrawMatrix() {
        return matrix;
    }

    /**
     * The photo's rect in view coordinates, or null before its size is known.
     */
    public RectF getDisplayRect() {
        DraweeView<GenericDraweeHierarchy> view = getDraweeView();
        if (view == null || imageWidth <= 0 || imageHeight <= 0) {
            return null;
        }
        // Starts from the content area inside the padding. getActualImageBounds narrows it to
        // where the hierarchy draws the image, and mapRect then applies the current zoom and pan.
        displayRect.set(0, 0, view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(),
                view.getHeight() - view.getPaddingTop() - view.getPaddingBottom());
        view.getHierarchy().getActualImageBounds(displayRect);
        matrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * Called when the photo's size is known; resets the zoom.
     */
    public void update(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        // A new photo always starts at scale 1 with no pan, and checkBounds then centres it.
        matrix.reset();
        checkBounds();
        invalidate();
    }

    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        final DraweeView<GenericDraweeHierarchy> view = getDraweeView();
        // Scales outside 1 to 3 are ignored rather than clamped.
        if (view == null || scale < MIN_SCALE || scale > MAX_SCALE) {
            return;
        }
        if (animate) {
            view.post(new AnimatedZoom(getScale(), scale, focalX, focalY));
        } else {
            // setScale replaces the whole matrix and drops any pan; checkBounds then realigns the
            // photo.
            matrix.setScale(scale, scale, focalX, focalY);
            checkBounds();
            invalidate();
        }
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Skips the step when already at the maximum and zooming in, or at the minimum and zooming
        // out.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE || scaleFactor > 1f)) {
            // The new scale is clamped and then turned back into a relative factor. At scale 2.5
            // with factor 1.5 the target is min(3, 3.75) = 3, and the factor applied is 3 / 2.5 =
            // 1.2.
            float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
            float factor = target / scale;
            matrix.postScale(factor, factor, focusX, focusY);
            checkBounds();
            invalidate();
        }
    }

    @Override
    public void onScaleEnd() {
    }

    @Override
    public void onDrag(float dx, float dy) {
        DraweeView<GenericDraweeHierarchy> view = getDraweeView();
        // No pan while a pinch is in progress, so a moving focus point does not also drag the
        // photo.
        if (view == null || scaleDragDetector.isScaling()) {
            return;
        }
        matrix.postTranslate(dx, dy);
        checkBounds();
        invalidate();
        // At an edge of the photo the pager may take the drag over.
        ViewParent parent = view.getParent();
        RectF rect = getDisplayRect();
        if (parent != null && rect != null) {
            // The parent may take over when the drag is to the right and the left edge already
            // shows, or to the left and the right edge shows. Any other drag stays here.
            boolean atEdge = (dx > 0 && rect.left >= 0) || (dx < 0 && rect.right <= view.getWidth());
            parent.requestDisallowInterceptTouchEvent(!atEdge);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Claims the gesture from the first touch so a parent cannot intercept before onDrag
        // decides.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = scaleDragDetector.onTouchEvent(event);
        // A non-short-circuit OR, so the gesture detector sees every event as well.
        handled |= gestureDetector.onTouchEvent(event);
        // After the fingers lift, a scale below the minimum animates back to it around the view's
        // centre.
        if ((event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) && getScale() < MIN_SCALE) {
            setScale(MIN_SCALE, v.getWidth() / 2f, v.getHeight() / 2f, true);
        }
        return handled;
    }

    /**
     * Moves the photo back so it fills the view on each axis it is larger than, or is centred on
     * each axis it is smaller than.
     */
    private void checkBounds() {
        DraweeView<GenericDraweeHierarchy> view = getDraweeView();
        RectF rect = getDisplayRect();
        if (view == null || rect == null) {
            return;
        }
        float dx = 0;
        float dy = 0;
        int width = view.getWidth();
        int height = view.getHeight();
        // Example for a 1080 px wide view. A 720 px wide photo at left 100 moves by (1080 - 720) /
        // 2 - 100 = 80, which centres it. A 2000 px wide photo at left 50 moves by -50 to close
        // the gap.
        if (rect.width() <= width) {
            dx = (width - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < width) {
            dx = width - rect.right;
        }
        if (rect.height() <= height) {
            dy = (height - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < height) {
            dy = height - rect.bottom;
        }
        // Applied after the current transform, so the shift is in view pixels whatever the scale.
        matrix.postTranslate(dx, dy);
    }

    private void invalidate() {
        DraweeView<GenericDraweeHierarchy> view = getDraweeView();
        if (view != null) {
            view.invalidate();
        }
    }

    /**
     * Each frame computes the scale the curve wants and applies only its ratio to the current
     * scale, so a late frame still lands on the right value.
     */
    private class AnimatedZoom implements Runnable {
        private final float from;
        private final float to;
        private final float focalX;
        private final float focalY;
        /**
         * Taken when the runnable is created, which is when setScale posts it.
         */
        private final long start = System.currentTimeMillis();
        private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

        AnimatedZoom(float from, float to, float focalX, float focalY) {
            this.from = from;
            this.to = to;
            this.focalX = focalX;
            this.focalY = focalY;
        }

        @Override
        public void run() {
            DraweeView<GenericDraweeHierarchy> view = getDraweeView();
            if (view == null) {
                return;
            }
            // Progress from 0 to 1 by elapsed time: 100 ms into the 200 ms gives 0.5 before
            // easing.
            float t = Math.min(1f, (System.currentTimeMillis() - start) / (float) ZOOM_DURATION);
            float scale = from + (to - from) * interpolator.getInterpolation(t);
            float factor = scale / getScale();
            matrix.postScale(factor, factor, focalX, focalY);
            checkBounds();
            invalidate();
            // Stops after the frame that reaches t = 1, and that frame sets exactly the target
            // scale.
            if (t < 1f) {
                view.postOnAnimation(this);
            }
        }
    }
}
