/*
 * Wraps a page view and keeps the data last bound to it. When it is built with both a view and a
 * listener, a tap reports the view together with that data. bindData records the data before it
 * calls the subclass hook setData.
 */
package com.jalvebex.miroro.widget.convenientbanner.holder;

import android.view.View;

import com.jalvebex.miroro.widget.convenientbanner.listener.OnItemClickListener;

/**
 * One banner page. A tap on the page goes to the listener with the page's data; subclasses bind
 * the data in {@link #bindData(Object)} or {@link #setData(Object)}.
 */
public class Holder<T> {

    protected final View itemView;
    private final OnItemClickListener<T> listener;
    /**
     * Read when the tap happens, not when the listener is attached, so a tap always reports the
     * latest bindData value, or null before any bind.
     */
    private T data;

    public Holder(View itemView) {
        this(itemView, null);
    }

    public Holder(View itemView, OnItemClickListener<T> listener) {
        this.itemView = itemView;
        this.listener = listener;
        // With no view or no listener, nothing is attached and the page does not react to taps.
        if (itemView != null && listener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Holder.this.listener.onItemClick(v, data);
                }
            });
        }
    }

    public void bindData(T data) {
        // Stored before setData runs, so a tap during or after setData already sees the new data.
        this.data = data;
        setData(data);
    }

    /**
     * An empty hook; subclasses fill their views here.
     */
    public void setData(T data) {
    }
}
