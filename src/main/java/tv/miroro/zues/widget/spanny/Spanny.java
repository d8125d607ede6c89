/*
 * Builds styled text by chaining appends on a DraweeSpanStringBuilder. Plain and spanned text go
 * through append. Resource icons become a VerticalImageSpan over a one-character placeholder.
 * Network images are attached with setImageSpan over the same kind of placeholder, using a Fresco
 * hierarchy and controller. Every method returns this, so calls chain.
 */
package tv.miroro.zues.widget.spanny;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.style.DynamicDrawableSpan;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.span.DraweeSpanStringBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * A chainable spannable text builder: text with spans, resource icons and network images
 * (shown through a SimpleDraweeSpanTextView).
 */
public class Spanny extends DraweeSpanStringBuilder {

    /** The character an icon or image span covers. */
    private static final String IMAGE_PLACEHOLDER = " ";

    public Spanny() {
        super("");
    }

    public Spanny(CharSequence text) {
        super(text);
    }

    @Override
    public Spanny append(CharSequence text) {
        super.append(text);
        return this;
    }

    /** Appends text covered by a span. */
    public Spanny append(CharSequence text, Object span) {
        int start = length();
        super.append(text);
        // The span covers exactly the appended characters, and EXCLUSIVE_EXCLUSIVE keeps later
        // appends from extending it. Appending "ab" to "xyz" gives a span from 3 to 5.
        setSpan(span, start, length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /** Appends a drawable resource sized by two dimension resources, centred on the text. */
    public Spanny appendIcon(Context context, int drawableRes, int widthDimen, int heightDimen) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        // If the resource cannot be resolved, nothing is appended, not even a placeholder.
        if (drawable == null) {
            return this;
        }
        // Bounds must be set before drawing, because VerticalImageSpan takes its advance width and
        // its height from them.
        drawable.setBounds(0, 0, context.getResources().getDimensionPixelSize(widthDimen),
                context.getResources().getDimensionPixelSize(heightDimen));
        return append(IMAGE_PLACEHOLDER, new VerticalImageSpan(drawable));
    }

    /** Appends a network image of width x height px, with the placeholder shown until it loads. */
    public Spanny appendImage(Context context, String url, int placeholder, int width, int height) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
        if (placeholder != 0) {
            builder.setPlaceholderImage(placeholder);
        }
        GenericDraweeHierarchy hierarchy = builder.build();
        // A null url becomes an empty Uri. ResizeOptions are set only when both width and height
        // are positive; otherwise none are requested.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url == null ? "" : url))
                        .setResizeOptions(width > 0 && height > 0 ? new ResizeOptions(width, height) : null)
                        .build())
                .build();
        // The index is read before the placeholder is appended, so the image span lands on exactly
        // that character.
        int index = length();
        super.append(IMAGE_PLACEHOLDER);
        // The span is anchored at index and sized width x height. It is aligned to the baseline,
        // unlike the centred resource icons from appendIcon.
        setImageSpan(context, hierarchy, controller, index, width, height, false, DynamicDrawableSpan.ALIGN_BASELINE);
        return this;
    }
}
