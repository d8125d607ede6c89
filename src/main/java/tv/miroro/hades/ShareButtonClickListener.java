/*
 * Starts the screenshot share for the stored info when the screenshot cell is clicked; the clicked
 * view itself is not used.
 */
package tv.miroro.hades;

import android.content.Context;
import android.view.View;

import tv.miroro.hades.model.ShareInfo;

/**
 * 分享点击事件。
 */
final class ShareButtonClickListener implements View.OnClickListener {

    /**
     * All three fields are assigned by CSShareManager.share before the panel is shown.
     */
    ShareInfo info;
    Context context;
    CSImageShareListener listener;

    @Override
    public void onClick(View v) {

        CSShareManager.shareScreenshot(context, info, listener);
    }
}
