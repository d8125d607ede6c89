/*
 * Footer view driven by SwipeMenuRecyclerView's load-more callbacks. It starts GONE, shows a
 * spinner and label while loading, a final text when nothing more is left, and a tap prompt when
 * waiting. The listener passed to onWaitToLoadMore is stored and invoked by taps on the whole
 * footer, but only while the spinner is hidden.
 */
package tv.miroro.zues.widget.adapterview.loadmore;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import tv.miroro.zues.R;

/**
 * The footer of a list that loads more: a spinner while loading, "no more" at the end, a tap to
 * retry on error.
 */
public class DefaultLoadMoreView extends LinearLayout implements SwipeMenuRecyclerView.LoadMoreView, View.OnClickListener {

    private final ProgressBar progressBar;
    private final TextView textView;
    private SwipeMenuRecyclerView.LoadMoreListener loadMoreListener;

    public DefaultLoadMoreView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 44)));
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
        progressBar = new ProgressBar(context);
        int size = dpToPx(context, 20);
        addView(progressBar, new LayoutParams(size, size));
        textView = new TextView(context);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dpToPx(context, 8);
        addView(textView, lp);
        setOnClickListener(this);
    }

    private static int dpToPx(Context context, int dp) {
        // Rounds density-scaled dp: 44dp at density 2.75 is 121.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onLoading() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        textView.setText(R.string.zues_widget_loading_more);
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        if (!hasMore) {
            setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            textView.setText(dataEmpty ? R.string.zues_widget_load_empty : R.string.zues_widget_load_no_more);
        } else {
            // INVISIBLE rather than GONE keeps the 44dp footer height while hidden.
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onWaitToLoadMore(SwipeMenuRecyclerView.LoadMoreListener loadMoreListener) {
        // The listener is only replaced here; onLoadError leaves the previous one, so a tap after
        // an error retries through it if one was stored.
        this.loadMoreListener = loadMoreListener;
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        textView.setText(R.string.zues_widget_load_click);
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        textView.setText(errorMessage);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while the spinner shows, as after onLoading, so a running load is not
        // started twice.
        if (loadMoreListener != null && progressBar.getVisibility() != VISIBLE) {
            loadMoreListener.onLoadMore();
        }
    }
}
