/*
 * ScrollableLayout.fling calls this with the part of a fling toward the end that goes past its own
 * scroll range.
 */
package tv.miroro.zues.widget.scrollableview;

/**
 * A fling reached the end of a {@link ScrollableLayout}; the rest of it (distance in px and the
 * time left in ms) is handed on to the scrolling content.
 */
public interface OnFlingOverListener {
    void onFlingOver(int y, long duration);
}
