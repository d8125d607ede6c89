/*
 * Stand-in for com.facebook.drawee.span.SimpleDraweeSpanTextView from Fresco's drawee-span module
 * (not served on Maven Central for Fresco 1.13). Only the members the tree calls: a TextView
 * showing a DraweeSpanStringBuilder and attaching its image spans while the view is attached.
 */
package com.facebook.drawee.span;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SimpleDraweeSpanTextView extends TextView {

    private DraweeSpanStringBuilder builder;
    private boolean attached;

    public SimpleDraweeSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDraweeSpanStringBuilder(DraweeSpanStringBuilder draweeSpanStringBuilder) {
        if (builder != null && attached) {
            builder.onDetachFromView(this);
        }
        builder = draweeSpanStringBuilder;
        setText(builder, BufferType.SPANNABLE);
        if (builder != null && attached) {
            builder.onAttachToView(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (builder != null) {
            builder.onAttachToView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        if (builder != null) {
            builder.onDetachFromView(this);
        }
        super.onDetachedFromWindow();
    }
}
