/*
 * Animates a separate zoom view from a source view's on-screen rectangle to the full content area,
 * and later back to an item in the list that held the source. zoomIn records the source's parent,
 * fits the source rectangle to the screen's aspect ratio with computeScale and runs animateView.
 * zoomOut uses that parent in locateItem to find the item for a position and shrinks back to it,
 * or fades out when no item is found. zoomIn and zoomOut each cancel a running animation first.
 * The package-visible listener field gets onZoomIn or onZoomOut when an animation ends or is
 * cancelled.
 */
package tv.miroro.zues.widget.photoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;

import tv.miroro.zues.R;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.systemBar.SystemBarUtil;
import tv.miroro.zues.widget.kpswitch.listener.KeyboardPannelListener;

public class ZoomHelper {
    private float scale;
    private int duration = 300;
    private Rect visibleRect;
    private View anchorView;
    //zoomView is the view which is going to be animated;
    View zoomView;
    Animator animator;
    private int listMode = 0;
    private ViewGroup parent;
    private Context context;
    private float savedScale;
    private boolean fullScreen;

    public ZoomHelper(View anchorView, View zoomView) {
        this.anchorView = anchorView;
        this.zoomView = zoomView;
        context = this.anchorView.getContext();
    }

    public void zoomIn(View view) {//zoomView is animated, while view is the trigger of scaling up action
        // The parent is kept for locateItem, which needs it to be a RecyclerView or an
        // AdapterView.
        parent = (ViewGroup) view.getParent();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        visibleRect = new Rect();
        Rect finalBounds = null;
        Point globalOffset = null;
        int statusBarHeight = SystemBarUtil.getStatusBarHeight(context);
        Point point = AppUtils.getScreenSize(context);

        // Without fullScreen the target area starts below the status bar. Both rectangles are then
        // shifted up by that offset, so finalBounds begins at 0, 0 and the source rectangle is
        // measured from the top of the content area.
        if (fullScreen) {
            finalBounds = new Rect(0, 0, point.x, point.y);
            globalOffset = new Point(0, 0);
        } else {
            finalBounds = new Rect(0, statusBarHeight, point.x, point.y);
            globalOffset = new Point(0, statusBarHeight);
        }

        view.getGlobalVisibleRect(visibleRect);
        visibleRect.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);
        computeScale(finalBounds);

        zoomView.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        // This one-millisecond set moves the pivot to the top-left corner, so scaling keeps the
        // view's x and y on the rectangle's left and top. It also restores full alpha after a
        // fading zoomOut left it at 0.1.
        set.setDuration(1);
        set.play(ObjectAnimator.ofFloat(zoomView, "pivotX", 0)).with(ObjectAnimator.ofFloat(zoomView, "pivotY", 0))
                .with(ObjectAnimator.ofFloat(zoomView, "alpha", 1));
        set.start();
        animateView(zoomView, visibleRect, finalBounds, scale);
        savedScale = scale;
    }

    public void startZoom(View view) {
        zoomIn(view);
    }

    /**
     * Zooms in from the source view, a row of a list; zoomOut later finds the item in that list.
     */
    public void setSourceView(View view) {
        zoomIn(view);
    }

    /**
     * Grows visibleRect along one axis so it has the aspect ratio of finalBounds, centred on the
     * source, and sets scale to the visibleRect size over the finalBounds size. For a 1080 by 1920
     * target and a 300 by 300 source, 0.5625 is not greater than 1.0, so scale is 300 / 1080 ≈
     * 0.278. The expected height is then ≈ 533, and top and bottom each move about 117 pixels,
     * with the int fields dropping the fraction.
     */
    private void computeScale(Rect finalBounds) {
        //calc transition scale
        float widthProportion = (float) finalBounds.width() / finalBounds.height();
        float heightProportion = (float) visibleRect.width() / visibleRect.height();
        float heightOffset = 0;
        float widthOffset = 0;
        float expectWidth;
        float expectHeight;
        if (widthProportion > heightProportion) {
            //scale need to adjust width
            scale = (float) visibleRect.height() / finalBounds.height();
            expectWidth = scale * finalBounds.width();
            widthOffset = (expectWidth - visibleRect.width()) / 2;
            visibleRect.left -= widthOffset;
            visibleRect.right += widthOffset;
        } else {
            //scale need to adjust height
            scale = (float) visibleRect.width() / finalBounds.width();
            expectHeight = scale * finalBounds.height();
            heightOffset = (expectHeight - visibleRect.height()) / 2;
            visibleRect.top -= heightOffset;
            visibleRect.bottom += heightOffset;
        }
    }

    public void animateView(View view, Rect originBounds, Rect finalBounds, float fromScale) {
        AnimatorSet set = new AnimatorSet();
        float top = finalBounds.top;
        KeyboardPannelListener pannelListener = null;
        try {
            if (context instanceof KeyboardPannelListener)
                pannelListener = (KeyboardPannelListener) context;
        } catch (Exception e) {

        }
        // The anchor view's context has to be an Activity, since its window is read here.
        Window window = ((Activity) context).getWindow();
        int flags = window.getAttributes().flags;
        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
        // posFix is true when the first checked bit is set in the decor view's system UI
        // visibility or the second one is set in the window flags.
        boolean posFix = (systemUiVisibility & 0x400) != 0 || (0x04000000 & flags) != 0;

        // The end y moves down by the status bar height for a posFix window that is not
        // fullScreen, except while a context implementing KeyboardPannelListener reports both
        // keyboard and panel showing.
        if (pannelListener == null || (!pannelListener.isKeyboardShowing() || !pannelListener.isPanelShowing())) {
            if (posFix && !fullScreen) {
                top += SystemBarUtil.getStatusBarHeight(context);
            }
        }

        set.play(ObjectAnimator.ofFloat(view, "x", originBounds.left, finalBounds.left)).with(ObjectAnimator.ofFloat(view, "y", originBounds.top, top))
                .with(ObjectAnimator.ofFloat(view, "scaleX", fromScale, 1)).with(ObjectAnimator.ofFloat(view, "scaleY", fromScale, 1));
        set.setDuration(duration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Ending and cancelling both clear animator and report onZoomIn, so a zoom-in
                // interrupted by zoomOut still notifies the listener.
                animator = null;
                if (listener != null) {
                    listener.onZoomIn();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animator = null;
                if (listener != null) {
                    listener.onZoomIn();
                }
            }
        });
        set.start();
        animator = set;
    }

    public boolean locateItem(int pos) {
        View view = null;
        // For a RecyclerView, the layout manager returns null for a position that is not laid out.
        // An AdapterView holds only its visible rows, so position 7 with first visible position 5
        // is child 2.
        if (parent instanceof RecyclerView) {
            listMode = 1;
            RecyclerView recyclerView = (RecyclerView) parent;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            view = layoutManager.findViewByPosition(pos);
        } else {
            listMode = 0;
            int firstVisibleItemPosition = ((AdapterView) parent).getFirstVisiblePosition();
            view = parent.getChildAt(pos - firstVisibleItemPosition);
        }

        visibleRect = new Rect();
        Point globalOffset = null;
        Point point = AppUtils.getScreenSize(context);
        int statusBarHeight = SystemBarUtil.getStatusBarHeight(context);
        Rect finalBounds = new Rect(0, statusBarHeight, point.x, point.y);
        globalOffset = new Point(0, statusBarHeight);

        Rect clipBounds = new Rect();

        try {
            if (listMode == 1) {
                // Within a RecyclerView item, the msg_content child, when present, is the
                // rectangle to shrink to. An item that isn't found leaves view null, and the
                // resulting exception makes this return false.
                View target = view.findViewById(R.id.msg_content);
                if (target != null) {
                    target.getGlobalVisibleRect(visibleRect);
                } else {
                    view.getGlobalVisibleRect(visibleRect);
                }
            } else
                view.getGlobalVisibleRect(visibleRect);
        } catch (Exception e) {
            return false;
        }


        // clipBounds is a new, all-zero Rect, so only a rectangle starting above the screen's top
        // edge is rejected here.
        if (visibleRect.top < clipBounds.top) {
            return false;
        }

        visibleRect.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);
        computeScale(finalBounds);

        savedScale = scale;
        return true;
    }

    public void zoomOut(int pos) {
        if (animator != null) {
            animator.cancel();
        }
        AnimatorSet set = new AnimatorSet();
        // The zoom view still has the top-left pivot from zoomIn, so moving x and y to the item's
        // corner and scaling to savedScale lands it on the item. When no item is found, it fades
        // to 0.1 alpha instead.
        if (locateItem(pos)) {
            set.play(ObjectAnimator.ofFloat(zoomView, "x", visibleRect.left)).with(ObjectAnimator.ofFloat(zoomView, "y", visibleRect.top))
                    .with(ObjectAnimator.ofFloat(zoomView, "scaleX", savedScale))
                    .with(ObjectAnimator.ofFloat(zoomView, "scaleY", savedScale));
        } else {
            set.play(ObjectAnimator.ofFloat(zoomView, "alpha", 0.1f));
        }
        set.setDuration(duration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                zoomView.clearAnimation();
                zoomView.setVisibility(View.GONE);
                animator = null;
                if (listener != null) {
                    listener.onZoomOut();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                zoomView.clearAnimation();
                zoomView.setVisibility(View.GONE);
                animator = null;
                if (listener != null) {
                    listener.onZoomOut();
                }
            }
        });
        set.start();
        animator = set;
    }

    public void exitZoom(int pos) {
        zoomOut(pos);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    OnZoomListener listener;

    public interface OnZoomListener {
        public void onZoomIn();

        public void onZoomOut();
    }
}
