/*
 * Extends SimpleDraweeView so its image can be zoomed and panned. Each instance owns one Attacher,
 * which handles touch and holds the matrix, and onDraw concatenates that matrix before the normal
 * drawing. Photos load through a Fresco controller whose listener passes the final image size to
 * the Attacher. The listener setters only forward to the Attacher.
 */
package tv.miroro.zues.widget.fresco.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * A drawee view whose photo can be zoomed and dragged through its Attacher.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private Attacher attacher;
    private boolean autoPlayAnimations;

    public PhotoDraweeView(Context context) {
        this(context, null);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A hierarchy must exist before any photo is sized, since the Attacher's getDisplayRect
        // asks it for the image bounds.
        if (!hasHierarchy()) {
            setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).build());
        }
        attacher = new Attacher(this);
    }

    public Attacher getAttacher() {
        return attacher;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore keep the zoom matrix from applying to anything drawn after this view.
        int saveCount = canvas.save();
        canvas.concat(attacher.getDrawMatrix());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        attacher.setOnDoubleTapListener(listener);
    }

    /**
     * Read only when setPhotoUri builds a controller, so it must be set before the photo.
     */
    public void setAutoPlayAnimations(boolean autoPlay) {
        this.autoPlayAnimations = autoPlay;
    }

    public void setProgressBarDrawable(Drawable drawable) {
        getHierarchy().setProgressBarImage(drawable);
    }

    public void setPhotoUri(Uri uri) {
        setPhotoUri(uri, null);
    }

    /**
     * Shows thumb (when given) until uri has loaded; the zoom resets to the new photo's size.
     */
    public void setPhotoUri(Uri uri, Uri thumb) {
        // Passing the current controller as the old one lets the builder reuse it.
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setLowResImageRequest(thumb != null ? ImageRequest.fromUri(thumb) : null)
                .setAutoPlayAnimations(autoPlayAnimations)
                .setOldController(getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // Only onFinalImageSet is overridden, so the thumb never resets the zoom;
                        // a null imageInfo leaves the zoom as it was.
                        if (imageInfo != null) {
                            attacher.update(imageInfo.getWidth(), imageInfo.getHeight());
                        }
                    }
                })
                .build());
    }
}
