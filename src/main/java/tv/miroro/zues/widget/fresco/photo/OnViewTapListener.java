/*
 * Callback with one method for a tap on the view itself.
 */
package tv.miroro.zues.widget.fresco.photo;

import android.view.View;

/**
 * A tap anywhere on the view, in view coordinates.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
