/*
 * Callback with one method, taking the tapped view and the tap position.
 */
package tv.miroro.zues.widget.fresco.photo;

import android.view.View;

/**
 * A tap on the shown photo, as fractions (0 to 1) of its width and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
