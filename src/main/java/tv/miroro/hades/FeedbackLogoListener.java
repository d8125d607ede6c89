/*
 * Forwards a tap on the report cell to the feedback listener with the fixed channel name "IM",
 * passing the flag and channel through unchanged.
 */
package tv.miroro.hades;

import android.view.View;

import cn.sharesdk.onekeyshare.OnCustomerLogoClickListener;

/**
 * 举报点击监听器。
 */
final class FeedbackLogoListener implements OnCustomerLogoClickListener {

    CSFeedbackListener listener;

    @Override
    public void onClick(View view, boolean isText, String shareChannel) {

        // With no listener set, the tap is ignored.
        if (listener != null) {

            listener.onFeedback("IM", isText, shareChannel);
        }
    }
}
