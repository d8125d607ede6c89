/*
 * Click handler that dismisses its dialog and then finishes the update's context, which must be an
 * Activity; both fields must be set first.
 */
package tv.miroro.hera.update;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

class FinishActivityClickListener implements View.OnClickListener {
    Dialog dialog;
    NotificationUpdate update;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        ((Activity) update.context).finish();
    }
}
