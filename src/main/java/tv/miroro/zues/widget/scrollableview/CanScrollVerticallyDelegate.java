/*
 * Lets ScrollableLayout ask the inner scrolling content whether it can still move in a direction,
 * so the layout can decide who gets a drag.
 */
package tv.miroro.zues.widget.scrollableview;

/**
 * Tells a {@link ScrollableLayout} whether its scrolling content can still scroll in a direction
 * (negative: up, positive: down), like {@link android.view.View#canScrollVertically(int)}.
 */
public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction);
}
