/*
 * Takes no arguments; any state the refresh needs must live in the listener.
 */
package tv.miroro.zues.widget.adapterview;

/**
 * Pull-to-refresh was released.
 */
public interface PullToRefreshListener {
    void onRefresh();
}
