/*
 * A state overlay built entirely in code: a vertical, centred column of spinner, icon and text,
 * each shown or hidden by showView. The status last passed to showView is kept in a field. The
 * view's own click handler reads it, and that handler is the only place the reload listener runs.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.miroro.zues.R;

/**
 * Covers a page while its content loads, fails or is empty ({@link PageStatus}); status 2 (content)
 * hides it. A tap on an error state runs the reload listener.
 */
public class EmptyLoadingView extends LinearLayout {

    private final ProgressBar progressBar;
    private final ImageView iconView;
    private final TextView textView;
    private OnClickListener reloadListener;
    private int status;

    public EmptyLoadingView(Context context) {
        this(context, null);
    }

    public EmptyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Children are added in this order, so the spinner sits above the icon and the icon above
        // the text.
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // This is 12dp of padding in pixels for this screen; at density 2.0 it is 24px on every
        // side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload runs for NO_NETWORK (3), SERVER_ERROR (4), LOAD_FAILED (5) and any code
                // above EMPTY. It does not run for LOADING (1), CONTENT (2) or EMPTY (6), and with
                // no listener a tap does nothing.
                if (reloadListener != null && status >= PageStatus.NO_NETWORK && status != PageStatus.EMPTY) {
                    reloadListener.onClick(v);
                }
            }
        });
    }

    public void setReloadListener(OnClickListener listener) {
        this.reloadListener = listener;
    }

    public void showView(int status) {
        showView(status, 0, 0);
    }

    /** Shows a state with its own text and icon (0: the state's default). */
    public void showView(int status, int textRes, int iconRes) {
        // The status is stored before the CONTENT check, so even a hidden view knows its status
        // for the click rule.
        this.status = status;
        if (status == PageStatus.CONTENT) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        boolean loading = status == PageStatus.LOADING;
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        int defaultText;
        int defaultIcon;
        // LOAD_FAILED has no case of its own, so it and any unknown code fall to default, which
        // gives the load-failed text and the error icon.
        switch (status) {
            case PageStatus.LOADING:
                defaultText = R.string.widget_status_loading;
                defaultIcon = 0;
                break;
            case PageStatus.NO_NETWORK:
                defaultText = R.string.widget_status_no_network;
                defaultIcon = R.drawable.widget_ic_status_error;
                break;
            case PageStatus.SERVER_ERROR:
                defaultText = R.string.widget_status_server_error;
                defaultIcon = R.drawable.widget_ic_status_error;
                break;
            case PageStatus.EMPTY:
                defaultText = R.string.widget_status_empty;
                defaultIcon = R.drawable.widget_ic_status_empty;
                break;
            default:
                defaultText = R.string.widget_status_load_failed;
                defaultIcon = R.drawable.widget_ic_status_error;
                break;
        }
        // A non-zero textRes wins over the default; for example, showView(EMPTY, 0, 0) shows the
        // empty text and the empty icon.
        textView.setText(textRes != 0 ? textRes : defaultText);
        int icon = iconRes != 0 ? iconRes : defaultIcon;
        // The icon stays hidden while loading even when iconRes is given, so only the spinner and
        // text show then.
        if (icon != 0 && !loading) {
            iconView.setImageResource(icon);
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }
    }
}
