/*
 * Copies a link to the clipboard when the copy cell is tapped, then passes the success string to
 * T.show.
 */
package tv.miroro.hades;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import cn.sharesdk.onekeyshare.OnCustomerLogoClickListener;

import tv.miroro.hades.model.ShareInfo;
import tv.miroro.zues.utils.T;

/**
 * 复制点击监听器。
 */
final class CopyLogoListener implements OnCustomerLogoClickListener {

    ShareInfo info;
    Context context;

    @Override
    public void onClick(View caller, boolean silenceMode, String shortCut) {

        // The clipboard service is looked up from the application context rather than the stored
        // context.
        ClipboardManager cm = (ClipboardManager) context.getApplicationContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // In silence mode the supplied shortCut is copied instead of info.mUrl; the clip label is
        // null.
        cm.setPrimaryClip(ClipData.newPlainText(null, silenceMode ? shortCut : info.mUrl));
        T.show(context, context.getString(R.string.hades_share_copy_success));
    }
}
