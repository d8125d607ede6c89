/*
 * Builds a Fresco image request from a string source and the view's current options, then installs
 * a new controller that reuses the old one. The flags and the bubble shape are read only when a
 * load runs, so they must be set before loadView and change nothing already shown. Every loader,
 * for urls, local paths and resources, ends in the four-argument loadView. That method turns the
 * string into a Uri, applies decode size and rotation, picks one postprocessor and swaps
 * controllers.
 */
package tv.miroro.zues.widget.fresco;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

import tv.miroro.internal.core.utils.UriUtils;
import tv.miroro.zues.R;
import tv.miroro.zues.widget.fresco.processor.BlurPostprocessor;
import tv.miroro.zues.widget.fresco.processor.BubbleParams;
import tv.miroro.zues.widget.fresco.processor.BubbleProcessor;
import tv.miroro.zues.widget.fresco.processor.GrayPostprocessor;

/**
 * A drawee view that loads a url, local path or drawable resource with the app's options: a
 * placeholder, a decode size, and one of the gray, blur or bubble postprocessors.
 */
public class FrescoThumbnailView extends SimpleDraweeView {

    private boolean gray;
    private boolean blur;
    /**
     * Passed to the controller as auto-play, so animated images run by themselves only when this
     * is set.
     */
    private boolean anim;
    private boolean autoRotated;
    private BubbleParams bubbleParams;

    public FrescoThumbnailView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public FrescoThumbnailView(Context context) {
        this(context, (AttributeSet) null);
    }

    public FrescoThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A hierarchy made from XML attributes is kept; otherwise a default one is built, so the
        // placeholder and image setters have a hierarchy to change.
        if (!hasHierarchy()) {
            setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).build());
        }
    }

    public void setGray(boolean gray) {
        this.gray = gray;
    }

    public void setBlur(boolean blur) {
        this.blur = blur;
    }

    public void setAnim(boolean anim) {
        this.anim = anim;
    }

    public void setAutoRotated(boolean autoRotated) {
        this.autoRotated = autoRotated;
    }

    /**
     * Cuts the image into this bubble shape; null turns it off.
     */
    public void setBubbleBgRes(BubbleParams params) {
        this.bubbleParams = params;
    }

    public void setProgressBarDrawable(Drawable drawable) {
        getHierarchy().setProgressBarImage(drawable);
    }

    public void setRetryImage(Drawable drawable) {
        getHierarchy().setRetryImage(drawable);
    }

    public void setFailureImage(Drawable drawable) {
        getHierarchy().setFailureImage(drawable);
    }

    public void loadView(String url, int placeholderRes) {
        loadView(url, placeholderRes, 0, 0);
    }

    /**
     * width and height of 0 or less decode at full size.
     */
    public void loadView(String url, int placeholderRes, int width, int height) {
        if (placeholderRes != 0) {
            // 0 keeps whatever placeholder is already set, e.g. one from an earlier load of a
            // reused row.
            getHierarchy().setPlaceholderImage(placeholderRes);
        }
        Uri uri = UriUtils.toUri(url);
        if (uri == null) {
            // A source that UriUtils cannot turn into a Uri clears the controller, leaving only
            // the placeholder.
            setController(null);
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        if (width > 0 && height > 0) {
            // Both sides must be positive, so 300 by 0 decodes at full size.
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        if (autoRotated) {
            builder.setRotationOptions(RotationOptions.autoRotate());
        }
        Postprocessor postprocessor = null;
        // Only one postprocessor applies, in the order bubble, gray, blur, so a view with both
        // gray and blur set gets only gray.
        if (bubbleParams != null) {
            postprocessor = new BubbleProcessor(bubbleParams, width, height);
        } else if (gray) {
            postprocessor = GrayPostprocessor.getInstance();
        } else if (blur) {
            postprocessor = BlurPostprocessor.getInstance();
        }
        builder.setPostprocessor(postprocessor);
        // setOldController lets Fresco reuse the current controller instead of building a new one
        // for every load.
        setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(builder.build())
                .setAutoPlayAnimations(anim)
                .setOldController(getController())
                .build());
    }

    /**
     * Loads only when url differs from the last one this view loaded, so a rebound row keeps
     * its image.
     */
    public void loadViewIfNecessary(String url, int placeholderRes, int width, int height) {
        Object last = getTag(R.id.zues_fresco_url_tag);
        // A null url never matches, so it always reloads; a cleared controller also forces a load
        // of the same url.
        if (url != null && url.equals(last) && getController() != null) {
            return;
        }
        // The url is recorded before loading, so later calls with the same url skip a load that
        // failed, unless that load cleared the controller.
        setTag(R.id.zues_fresco_url_tag, url);
        loadView(url, placeholderRes, width, height);
    }

    public void loadLocalPath(String path, int placeholderRes, int width, int height) {
        // The path becomes a file uri string, so it goes through the same steps as a url.
        loadView(UriUtils.toFileUri(path), placeholderRes, width, height);
    }

    public void loadResource(int resId) {
        loadView("res:///" + resId, 0);
    }

    public void displayUrl(String url, int width, int height) {
        loadView(url, 0, width, height);
    }
}
