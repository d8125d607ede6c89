/*
 * Cancel handler that dismisses its dialog and finishes the update's context; both fields must be
 * set first, and that context must be an Activity.
 */
package tv.miroro.hera.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

class FinishActivityCancelListener implements DialogInterface.OnCancelListener {

    Dialog dialog;
    NotificationUpdate update;

    @Override
    public void onCancel(DialogInterface dialog1) {
        dialog.dismiss();
        ((Activity) update.context).finish();
    }
}
