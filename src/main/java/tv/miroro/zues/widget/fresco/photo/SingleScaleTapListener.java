/*
 * Handles confirmed single taps and double taps for an Attacher, reading the view, display
 * rectangle, listeners and scale limits from it. A single tap goes to the photo tap listener when
 * it lands inside the display rectangle, otherwise to the view tap listener. A double tap toggles
 * between the maximum and minimum scale.
 */
package tv.miroro.zues.widget.fresco.photo;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

public class SingleScaleTapListener implements GestureDetector.OnDoubleTapListener {

    protected Attacher attacher;

    public SingleScaleTapListener(Attacher attacher) {
        setAttacher(attacher);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (null == attacher) return false;
        DraweeView<GenericDraweeHierarchy> mImageView = attacher.getDraweeView();
        if (null == mImageView) return false;

        if (null != attacher.getOnPhotoTapListener()) {
            RectF displayRect = attacher.getDisplayRect();
            if (null != displayRect) {
                float x = event.getX(), y = event.getY();

                if (displayRect.contains(x, y)) {

                    // Position as a fraction of the displayed image: with left 100, width 400 and
                    // x 300, xResult is 0.5. A tap outside the rectangle falls through to the view
                    // tap listener.
                    float xResult = (x - displayRect.left) / displayRect.width();
                    float yResult = (y - displayRect.top) / displayRect.height();

                    attacher.getOnPhotoTapListener().onPhotoTap(mImageView, xResult, yResult);

                    return true;
                }
            }
        }

        if (null != attacher.getOnViewTapListener()) {
            attacher.getOnViewTapListener().onViewTap(mImageView, event.getX(), event.getY());
            return true;
        }

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (null == attacher) return false;
        try {
            float scale = attacher.getScale();

            float x = ev.getX();
            float y = ev.getY();
            // Any scale below the maximum jumps straight to the maximum at the tap point; at the
            // maximum it returns to the minimum. Exceptions are swallowed and the tap still counts
            // as handled.
            if (scale < attacher.getMaximumScale()) {
                attacher.setScale(attacher.getMaximumScale(), x, y, true);
            } else {
                attacher.setScale(attacher.getMinimumScale(), x, y, true);
            }
        } catch (Exception e) {

        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Wait for the confirmed onDoubleTap() instead
        return false;
    }

    public void setAttacher(Attacher newAttacher) {
        attacher = newAttacher;
    }
}
