/*
 * Takes no arguments, so the listener must track which page comes next.
 */
package tv.miroro.zues.widget.adapterview;

/**
 * Asked for the next page when a list is scrolled to its end.
 */
public interface LoadMoreListener {
    void onLoadMore();
}
