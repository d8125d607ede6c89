/*
 * Click handler that starts a download of the app's own package. It builds a market entry named by
 * the hera_download_fromkas string, passes it to the CSUpdateManager singleton and dismisses the
 * dialog. Nothing happens when no manager instance exists. The dialog, response and update fields
 * must be set before the click.
 */
package tv.miroro.hera.update;

import android.app.Dialog;
import android.view.View;

import tv.miroro.hera.CSUpdateDefine;
import tv.miroro.hera.CSUpdateManager;
import tv.miroro.hera.R;
import tv.miroro.hera.model.UpdateResponse;

class ManualDownloadClickListener implements View.OnClickListener {
    Dialog dialog;
    UpdateResponse response;
    NotificationUpdate update;

    @Override
    public void onClick(View v) {
        if (null != CSUpdateManager.getInstance()) {
            if (null != CSUpdateManager.getInstance()) {
                UpdateResponse.MarketItem item = response.new MarketItem();
                item.packageName = CSUpdateDefine.PACKAGE_NAME;
                item.marketName = update.context.getString(R.string.hera_download_fromkas);
                CSUpdateManager.getInstance().download(item); //走下载流程
            }
            dialog.dismiss();
        }
    }
}
