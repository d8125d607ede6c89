/*
 * Wraps a zoomable photo view inside a relative layout and forwards taps on the photo to one click
 * listener. bindView inflates the item layout, adds it filling this view and loads one or two URIs
 * into the inner view. setViewClickListener hooks the tap only once that inner view exists, so
 * bindView has to run first. Detaching from the window drops both the inner view and the listener.
 */
package tv.miroro.zues.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import tv.miroro.internal.core.utils.UriUtils;
import tv.miroro.zues.R;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.photo.OnViewTapListener;
import tv.miroro.zues.widget.fresco.photo.PhotoDraweeView;

public class MiroRoPhotoView extends RelativeLayout {
    private View.OnClickListener viewClickListener;
    private PhotoDraweeView photoView;

    public MiroRoPhotoView(Context context) {
        this(context, null);
    }

    public MiroRoPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiroRoPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Taps go through the inner view's tap listener, which reads the field at tap time, so a later
     * call that replaces or clears the field changes what a tap does.
     */
    public void setViewClickListener(View.OnClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
        if (photoView != null && this.viewClickListener != null) {
            photoView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (MiroRoPhotoView.this.viewClickListener != null) {
                        MiroRoPhotoView.this.viewClickListener.onClick(view);
                    }
                }
            });

        }
    }

    /**
     * Calls the listener directly with the inner view, which is null before bindView and after a
     * detach.
     */
    public void performViewClick() {
        if (viewClickListener != null) {
            viewClickListener.onClick(photoView);
        }
    }

    public void bindView(final Context context, final String picUrl, final String thumbUrl, final Drawable drawable) {
        // Each call inflates and adds another child, and photoView then points at the newest one;
        // -1, -1 is MATCH_PARENT for both width and height.
        View view = LayoutInflater.from(context).inflate(R.layout.zues_photo_view_item, this, false);
        addView(view, new android.widget.RelativeLayout.LayoutParams(-1, -1));
        photoView = ((PhotoDraweeView) view.findViewById(R.id.pic));
        this.photoView.setProgressBarDrawable(drawable);
        if (thumbUrl != null) {
            photoView.setPhotoUri(UriUtils.toUri(picUrl), UriUtils.toUri(thumbUrl));
        }
    }

    public void bindView(final Context context, final String picUrl) {
        View view = LayoutInflater.from(context).inflate(R.layout.zues_photo_view_item, this, false);
        this.addView(view, new android.widget.RelativeLayout.LayoutParams(-1, -1));
        this.photoView = (PhotoDraweeView)view.findViewById(R.id.pic);
        if(!Utils.isEmpty(picUrl)) {
            this.photoView.setPhotoUri(UriUtils.toUri(picUrl));
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        photoView = null;
        viewClickListener = null;
    }
}
