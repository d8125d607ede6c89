/*
 * Stand-in for com.facebook.drawee.span.DraweeSpanStringBuilder from Fresco's drawee-span module
 * (not served on Maven Central for Fresco 1.13). Only the members the tree calls: a
 * SpannableStringBuilder whose image spans show a DraweeHierarchy's drawable, loaded by a
 * DraweeController while the text is attached to a view.
 */
package com.facebook.drawee.span;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.DraweeHierarchy;
import com.facebook.drawee.view.DraweeHolder;

import java.util.ArrayList;
import java.util.List;

public class DraweeSpanStringBuilder extends SpannableStringBuilder {

    private final List<DraweeHolder<DraweeHierarchy>> holders = new ArrayList<>();
    private View boundView;

    public DraweeSpanStringBuilder(CharSequence text) {
        super(text);
    }

    /**
     * Puts an image span over the character at index, showing the hierarchy's drawable at
     * width x height px, with the controller loading into it.
     */
    public void setImageSpan(Context context, DraweeHierarchy hierarchy, DraweeController controller, int index,
                             int width, int height, boolean enableResizing, int verticalAlignment) {
        DraweeHolder<DraweeHierarchy> holder = DraweeHolder.create(hierarchy, context);
        holder.setController(controller);
        Drawable drawable = holder.getTopLevelDrawable();
        // The span always keeps width x height here, because enableResizing is ignored; Fresco's
        // builder, with it set, resizes the span to the loaded image.
        drawable.setBounds(0, 0, width, height);
        holders.add(holder);
        int align = verticalAlignment == DynamicDrawableSpan.ALIGN_BOTTOM ? DynamicDrawableSpan.ALIGN_BOTTOM : DynamicDrawableSpan.ALIGN_BASELINE;
        setSpan(new ImageSpan(drawable, align), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (boundView != null) {
            holder.onAttach();
        }
    }

    public void onAttachToView(View view) {
        boundView = view;
        for (DraweeHolder<DraweeHierarchy> holder : holders) {
            holder.getTopLevelDrawable().setCallback(view);
            holder.onAttach();
        }
    }

    public void onDetachFromView(View view) {
        if (boundView == view) {
            boundView = null;
        }
        for (DraweeHolder<DraweeHierarchy> holder : holders) {
            holder.onDetach();
        }
    }
}
