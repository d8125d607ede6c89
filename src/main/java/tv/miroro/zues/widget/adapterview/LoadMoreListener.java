package tv.miroro.zues.widget.adapterview;

/**
 * Asked for the next page when a list is scrolled to its end. Callers override either name:
 * the list calls {@link #onLoadMore()}, which falls back to {@link #loadMore()}.
 */
public interface LoadMoreListener {

    default void onLoadMore() {
        loadMore();
    }

    default void loadMore() {
    }
}
