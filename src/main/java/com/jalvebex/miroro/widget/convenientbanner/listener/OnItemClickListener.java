/*
 * The callback a Holder calls when its page is tapped; it has a default body, so implementers
 * override it only when they want to react.
 */
package com.jalvebex.miroro.widget.convenientbanner.listener;

import android.view.View;

/**
 * A click on a banner page (or a view in it) with the page's data. Implementers override
 * {@link #onItemClick(View, Object)}.
 */
public interface OnItemClickListener<T> {

    default void onItemClick(View view, T data) {
    }
}
