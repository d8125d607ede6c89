/*
 * Wraps a SwipeMenuRecyclerView inside a SwipeRefreshLayout and forwards list calls to it, so
 * callers use one view for pull-to-refresh, headers, footers and paging. The inner list is made
 * and added in the constructor, but it has no layout manager until setUpDefault or
 * setLayoutManager is called. Refresh and load-more listeners from this package are wrapped into
 * the library's own listener types. hasMoreItems is the one piece of shared state, and it is
 * pushed to the inner list whenever a load-more listener, a finished round or the flag itself
 * changes.
 */
package tv.miroro.zues.widget.adapterview.recyclerview.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.View;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import tv.miroro.zues.widget.adapterview.loadmore.DefaultLoadMoreView;
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentLinearLayoutManager;

/**
 * A list with pull-to-refresh (this SwipeRefreshLayout), header views and load-more at the end
 * (the inner SwipeMenuRecyclerView). Positions handed to the adapter's listener include the
 * headers.
 */
public class SwipRefreshRecyclerView extends SwipeRefreshLayout {

    private final SwipeMenuRecyclerView recyclerView;
    /**
     * Starts true, so the list offers loading more until setHasMoreItems(false) is called.
     */
    private boolean hasMoreItems = true;

    public SwipRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public SwipRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new SwipeMenuRecyclerView(context);
        // Fills this layout, which as a SwipeRefreshLayout takes the list as the child it watches
        // for the pull.
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(recyclerView);
    }

    /** A vertical list with the default load-more footer. */
    public void setUpDefault() {
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        setLoadMoreFooter(new DefaultLoadMoreView(getContext()));
    }

    public void setLoadMoreFooter(DefaultLoadMoreView footer) {
        // The same view serves as the footer row and as the load-more view the list updates.
        recyclerView.addFooterView(footer);
        recyclerView.setLoadMoreView(footer);
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        // Turning the layout off stops the pull gesture but leaves the list scrolling.
        setEnabled(enabled);
    }

    public void setPullToRefreshListener(final PullToRefreshListener listener) {
        // A null listener clears the refresh listener instead of wrapping null.
        setOnRefreshListener(listener == null ? null : new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public void completeRefresh() {
        // Must be called after each refresh ends, or the spinner keeps showing.
        setRefreshing(false);
    }

    public void setLoadMoreListener(final LoadMoreListener listener) {
        recyclerView.setLoadMoreListener(listener == null ? null : new SwipeMenuRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                listener.onLoadMore();
            }
        });
        // Pushes the current hasMoreItems at once, so a listener set after setHasMoreItems(false)
        // is not asked for more.
        recyclerView.loadMoreFinish(false, hasMoreItems);
    }

    /** Ends a load-more round; more is asked for again at the end while there are more items. */
    public void onFinishLoadMore() {
        recyclerView.loadMoreFinish(false, hasMoreItems);
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        // Updates the list at once rather than waiting for the next onFinishLoadMore.
        recyclerView.loadMoreFinish(false, hasMoreItems);
    }

    public void addHeaderView(View view) {
        recyclerView.addHeaderView(view);
    }

    public int getHeaderViewCount() {
        return recyclerView.getHeaderItemCount();
    }

    public boolean isHeaderView(int position) {
        // Headers are counted first, so with 2 headers, positions 0 and 1 are headers.
        return position < recyclerView.getHeaderItemCount();
    }

    public boolean isFooterView(int position) {
        RecyclerView.Adapter adapter = recyclerView.getOriginAdapter();
        int items = adapter == null ? 0 : adapter.getItemCount();
        // With 2 headers and 10 items, positions 12 and up are footers; a missing adapter counts
        // as 0 items.
        return position >= recyclerView.getHeaderItemCount() + items;
    }

    public RecyclerView getInnerRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView.Adapter getAdapter() {
        // Gives back the adapter passed to setAdapter, the same one isFooterView counts its items
        // from.
        return recyclerView.getOriginAdapter();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    public void smoothScrollBy(int dx, int dy) {
        recyclerView.smoothScrollBy(dx, dy);
    }
}
