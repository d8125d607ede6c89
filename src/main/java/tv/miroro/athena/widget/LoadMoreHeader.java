/*
 * Shows the prompt for a pull gesture that loads more content, as a PtrUIHandler that
 * PtrFrameLayout calls back as a pull moves through its stages. onUIRefreshPrepare shows the pull
 * icon and the pull prompt. onUIPositionChange swaps the prompt when the content crosses the
 * frame's refresh offset. onUIRefreshBegin switches to the animated icon and the loading text.
 * onUIRefreshComplete passes the end of the load on to an optional NotifyComplete listener. The
 * view references are found once when the layout is inflated, found again on attach and cleared on
 * detach.
 */
package tv.miroro.athena.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import tv.miroro.athena.R;
import tv.miroro.zues.widget.animation.AnimationImageView;

public class LoadMoreHeader extends FrameLayout implements PtrUIHandler {

    private ImageView pullIcon;
    private AnimationImageView freshingIcon;
    private TextView tipText;
    /**
     * Receives onLoadComplete when the frame reports a finished load. It is null until
     * setNotifyComplete is called and is reset to null on detach, so a listener must be set again
     * after the view is re-attached.
     */
    private NotifyComplete notifyComplete;

    public LoadMoreHeader(Context context) {
        this(context, null);
    }

    public LoadMoreHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflates into this, so v is this frame and the three children below are found inside the
        // inflated layout. The casts assume the layout's ids hold these view types.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.im_custom_ptr_fresh_header, this);
        pullIcon = (ImageView) v.findViewById(R.id.iv_pull_to_fresh);
        freshingIcon = (AnimationImageView) v.findViewById(R.id.iv_freshing);
        tipText = (TextView) v.findViewById(R.id.tv_refresh_tip);
    }

    /**
     * Does nothing, so the icons and text keep the state left by the last callback until
     * onUIRefreshPrepare sets them again.
     */
    @Override
    public void onUIReset(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        pullIcon.setVisibility(View.VISIBLE);
        freshingIcon.setVisibility(View.GONE);
        tipText.setText(getContext().getString(R.string.im_pulldown_to_loadmore));
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        pullIcon.setVisibility(View.GONE);
        freshingIcon.setVisibility(View.VISIBLE);
        tipText.setText(getContext().getString(R.string.im_loading_more));
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // After completion the animated icon stays visible and the tip keeps the loading text;
        // only the listener is told.
        pullIcon.setVisibility(View.GONE);
        freshingIcon.setVisibility(View.VISIBLE);
        if(notifyComplete!=null){
            notifyComplete.onLoadComplete();
        }

    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        final int mOffsetToLoadMore = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();

        // Taken once, as the content moves back up past the threshold. With an offset of 120,
        // lastPos 130 and currentPos 110 take this branch, while a currentPos of exactly 120 takes
        // neither branch.
        if (currentPos < mOffsetToLoadMore && lastPos >= mOffsetToLoadMore) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                tipText.setVisibility(View.VISIBLE);
                if (frame.isPullToRefresh()) {
                    tipText.setText(getResources().getString(R.string.im_pulldown_to_loadmore));
                } else {
                    tipText.setText(getResources().getString(R.string.im_pulldown_to_loadmore));
                }
            }
        } else if (currentPos > mOffsetToLoadMore && lastPos <= mOffsetToLoadMore) {
            // Taken as the content moves down past the threshold, e.g. lastPos 110 to currentPos
            // 130 with an offset of 120. The prompt changes only while the finger is down and the
            // frame is still in the prepare state.
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {

                // In pull-to-refresh mode the text is left as it is here, so the release prompt
                // appears only when the frame waits for a release.
                if (!frame.isPullToRefresh()) {
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(R.string.im_release_to_load_more);
                }
            }
        }
    }

    public void setNotifyComplete(NotifyComplete notifyComplete){
        this.notifyComplete = notifyComplete;
    }

    public interface NotifyComplete {
        void onLoadComplete();
    }

    /**
     * Views are looked up again on attach, so callbacks after a re-attach use the inflated children.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        pullIcon = (ImageView) findViewById(R.id.iv_pull_to_fresh);
        freshingIcon = (AnimationImageView) findViewById(R.id.iv_freshing);
        tipText = (TextView) findViewById(R.id.tv_refresh_tip);
    }

    /**
     * Views and the listener are dropped on detach, so any callback that arrives while detached
     * would hit null fields.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pullIcon = null;
        freshingIcon = null;
        tipText = null;
        notifyComplete = null;
    }
}
