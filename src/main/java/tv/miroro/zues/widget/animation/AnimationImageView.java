/*
 * Starts and stops an Animatable drawable to match whether the view can be seen. Attaching to a
 * window and every visibility change, whether of this view or of an ancestor, call
 * updateAnimation. updateAnimation starts the animation when isShown is true and stops it
 * otherwise, and detaching always stops it.
 */
package tv.miroro.zues.widget.animation;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that runs its animated drawable (e.g. an animation-list) while it is shown and
 * stops it while hidden.
 */
public class AnimationImageView extends ImageView {

    public AnimationImageView(Context context) {
        super(context);
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be an ancestor, which is why updateAnimation asks isShown rather than
        // this view's own visibility.
        updateAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        Drawable drawable = getDrawable();
        // Stopped before super, so the animation does not keep running for a view that is no
        // longer in a window.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
        super.onDetachedFromWindow();
    }

    private void updateAnimation() {
        Drawable drawable = getDrawable();
        // A still image or no image needs nothing.
        if (!(drawable instanceof Animatable)) {
            return;
        }
        Animatable animatable = (Animatable) drawable;
        // isShown is true only while this view and all its ancestors are visible and attached to a
        // window.
        if (isShown()) {
            // Checking isRunning first keeps repeated visibility events from calling start or stop
            // again.
            if (!animatable.isRunning()) {
                animatable.start();
            }
        } else if (animatable.isRunning()) {
            animatable.stop();
        }
    }
}
