/*
 * Callbacks Attacher implements to receive pinch scaling, drags as deltas it applies in view
 * pixels, and flings.
 */
package tv.miroro.zues.widget.fresco.photo;

/**
 * Gestures reported by ScaleDragDetector.
 */
public interface OnScaleDragGestureListener {
    void onScale(float scaleFactor, float focusX, float focusY);

    void onScaleEnd();

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);
}
