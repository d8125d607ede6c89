/*
 * Shows a stack of full-size images as a slowly panning, zooming slideshow that cross-fades from
 * one image to the next on a timer. setImgUrls and refresh store the image paths and call
 * reloadViews. reloadViews builds one FrescoThumbnailView per path inside the fl_content frame of
 * a header layout inflated in onFinishInflate, then starts swapTask through the handler. Each run
 * of swapTask reports the current index to an optional SwapListener, advances activeIndex, starts
 * a random scale-and-pan on the new image and fades it in over the old one, then reposts itself.
 * Detaching calls release, which stops the timer and animation and drops the views until images
 * are set again.
 */
package tv.miroro.athena.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Random;

import tv.miroro.athena.R;
import tv.miroro.athena.model.ImageInfo;
import tv.miroro.widget.res.Res;
import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.toolkit.viewhelper.ViewHelper;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 视差组件
 */
public class ParallaxSupportView extends FrameLayout {

    /**
     * One view per entry of imgUrls, in the same order; the index in activeIndex points into this
     * list.
     */
    private ArrayList<FrescoThumbnailView> thumbnails = new ArrayList<>();
    /**
     * -1 means no image has been animated yet, so the next swap starts at index 0 without a
     * cross-fade.
     */
    private int activeIndex = -1;
    private final Random random = new Random();
    private ViewPropertyAnimator animator;
    private String[] imgUrls;
    /**
     * In milliseconds; used both as the length of each image's pan-and-zoom and as the basis of
     * the repost delay in swapTask.
     */
    private int swapInterval = 8000;
    /**
     * Length of the cross-fade in milliseconds.
     */
    private int animDuration = 400;
    private boolean blur = true;
    /**
     * Each pan-and-zoom picks its scales at random between minScale and maxScale, so images are
     * always drawn larger than the view.
     */
    private float maxScale = 1.5f;
    private float minScale = 1.2f;
    private int defaultBg = Res.getDefaultBg();
    private View headerView;
    private Context context;
    private FrameLayout contentLayout;
    private ArrayList<ImageInfo> images;
    private SwapListener swapListener;

    /**
     * The listener gets the index from before this swap, so its first call after a reload or
     * refresh receives -1.
     */
    private Runnable swapTask = new Runnable() {

        @Override
        public void run() {
            if (swapListener != null) {
                swapListener.onSwap(images, activeIndex);
            }
            swapImage();
            // With the defaults, 8000 - 400 * 2 = 7200 ms pass between swaps, so the next swap
            // starts before the current 8000 ms pan has ended.
            handler.postDelayed(swapTask, swapInterval - animDuration * 2);
        }
    };
    private WeakHandler handler = new WeakHandler();

    public ParallaxSupportView(Context context) {
        this(context, null);
    }

    public ParallaxSupportView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallaxSupportView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if (thumbnails == null) {
            thumbnails = new ArrayList<>();
        }
        thumbnails.clear();
    }


    public void setImgUrls(String... imgUrls) {
        this.imgUrls = imgUrls;
        reloadViews();
    }

    /**
     * When images is null or empty, imgUrls keeps its previous paths, and those are reloaded with
     * the new listener.
     */
    public void setImgUrls(SwapListener swapListener, ArrayList<ImageInfo> images) {
        if (images != null && images.size() > 0) {
            int size = images.size();
            imgUrls = new String[size];
            for (int i = 0; i < size; i++) {
                imgUrls[i] = images.get(i).localPath;
            }
        }
        this.images = images;
        this.swapListener = swapListener;
        reloadViews();
    }

    public void setImgUrls(boolean blur, String... imgUrls) {
        this.imgUrls = imgUrls;
        this.blur = blur;
        reloadViews();
    }

    /**
     * Unlike setImgUrls, this resets activeIndex to -1, so the new set starts at its first image
     * without fading from an old one.
     */
    public void refresh(ArrayList<ImageInfo> images, SwapListener swapListener) {
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }
        if (thumbnails != null) {
            thumbnails.clear();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (images != null && images.size() > 0) {
            int size = images.size();
            imgUrls = new String[size];
            for (int i = 0; i < size; i++) {
                imgUrls[i] = images.get(i).localPath;
            }
        }
        activeIndex = -1;
        this.images = images;
        this.swapListener = swapListener;
        reloadViews();
    }

    private void swapImage() {
        KasLog.debug("ParallaxSupportView", "swapImage active=" + activeIndex);
        if (thumbnails == null) {
            thumbnails = new ArrayList<>();
        }
        if (thumbnails.size() <= 0) {
            return;
        }
        // Also covers a list that shrank since the last swap, e.g. activeIndex 4 after a reload
        // with 3 images.
        if (activeIndex == -1 || activeIndex >= thumbnails.size()) {
            activeIndex = 0;
            animate(thumbnails.get(activeIndex));
        } else {
            if (thumbnails.size() == 1) {
                activeIndex = 0;
                animate(thumbnails.get(activeIndex));
            } else if (thumbnails.size() > 1) {
                final int oldIndex = activeIndex;
                // Wraps to the start, e.g. with 3 images index 2 is followed by 0.
                activeIndex = (activeIndex + 1) % thumbnails.size();
                KasLog.debug("ParallaxSupportView", "new active=" + activeIndex);
                final FrescoThumbnailView activeImage = thumbnails.get(activeIndex);
                final FrescoThumbnailView inActiveImage = thumbnails.get(oldIndex);
                // The new image starts transparent so it does not cover the old one before the
                // fade, since both fill the same frame.
                ViewHelper.setAlpha(activeImage, 0);
                animate(activeImage);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(animDuration);
                animatorSet.playTogether(ObjectAnimator.ofFloat(inActiveImage, "alpha", 1f, 0f),
                        ObjectAnimator.ofFloat(activeImage, "alpha", 0f, 1f));
                animatorSet.start();
            }
        }
    }

    private void animateView(View v, long duration, float fromScale,
                             float toScale, float fromX, float fromY, float toX, float toY) {
        // With a single image the start values are not applied, so it moves on from wherever its
        // last animation left it instead of jumping.
        if (thumbnails.size() > 1) {
            ViewHelper.setScaleX(v, fromScale);
            ViewHelper.setScaleY(v, fromScale);
            ViewHelper.setTranslationX(v, fromX);
            ViewHelper.setTranslationY(v, fromY);
        }
        // Only the most recent animator is kept, and release cancels that one.
        animator = v.animate().translationX(toX).translationY(toY)
                .scaleX(toScale).scaleY(toScale).setDuration(duration);
        animator.start();
        KasLog.debug("ParallaxSupportView", "starting animation " + animator);
    }

    private float randomScale() {
        return minScale
                + (random.nextFloat() * (maxScale - minScale));
    }

    /**
     * A scaled view overhangs each edge by dimension * (scale - 1) / 2 around the default centre
     * pivot, and this offset stays within that range. For example, width 1000 at scale 1.5 gives
     * an offset between -250 and 250, so the pan does not expose the background.
     */
    private float randomOffset(int dimension, float scale) {
        return dimension * (scale - 1) * (random.nextFloat() - .5f);
    }

    public void animate(View v) {
        float fromScale = 0;
        float fromXOffset = 0;
        float fromYOffset = 0;
        // With one image the from values stay 0 and animateView ignores them.
        if (thumbnails.size() > 1) {
            fromScale = randomScale();
            fromXOffset = randomOffset(v.getWidth(), fromScale);
            fromYOffset = randomOffset(v.getHeight(), fromScale);
        }
        float toScale = randomScale();
        float toXOffset = randomOffset(v.getWidth(), toScale);
        float toYOffset = randomOffset(v.getHeight(), toScale);
        animateView(v, swapInterval, fromScale, toScale, fromXOffset, fromYOffset, toXOffset, toYOffset);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * Any pending swap is dropped first, so a reload leaves only one repeating chain of swaps, and
     * the first swap runs right away.
     */
    private void scheduleSwap() {
        handler.removeCallbacksAndMessages(null);
        handler.post(swapTask);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates into this view; reloadViews depends on this header to find fl_content, so the
        // view has to come from an inflated layout before images are set.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.im_game_view_headerview, this);
        if (thumbnails == null) {
            thumbnails = new ArrayList<>();
        }
    }

    /**
     * Rebuilds all image views from imgUrls and restarts the swap timer; it is called on every
     * setImgUrls and refresh.
     */
    private void reloadViews() {
        if (contentLayout == null) {
            contentLayout = (FrameLayout) headerView.findViewById(R.id.fl_content);
        }
        contentLayout.removeAllViews();
        if (thumbnails == null) {
            thumbnails = new ArrayList<>();
        }
        thumbnails.clear();
        // With no imgUrls set, no images are loaded.
        int length = imgUrls == null ? 0 : imgUrls.length;
        for (int i = 0; i < length; i++) {
            String imgUrl = imgUrls[i];
            final FrescoThumbnailView thumb = new FrescoThumbnailView(
                    context);
            thumb.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setBlur(blur);
            thumb.loadView(imgUrl, defaultBg);
            thumbnails.add(thumb);
        }
        // Added in reverse, so the image at index 0 is added last and drawn on top, and it is also
        // the first one swapImage animates.
        for (int i = length - 1; i >= 0; i--) {
            contentLayout.addView(thumbnails.get(i));
        }
        scheduleSwap();
    }

    public void setDefaultBg(int defaultBg) {
        this.defaultBg = defaultBg;
    }

    /**
     * Stops the pending swaps and the running animation and drops the images; a later refresh or
     * setImgUrls loads images again and restarts the swaps.
     */
    private void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (null != animator) {
            animator.cancel();
            animator = null;
        }
        if (thumbnails != null) {
            thumbnails.clear();
            thumbnails = null;
        }
        imgUrls = null;
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }
    }

    public interface SwapListener {
        void onSwap(ArrayList<ImageInfo> images, int activeIndex);
    }
}
