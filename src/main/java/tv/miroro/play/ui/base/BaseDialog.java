/*
 * A DialogFragment base that gives play dialogs a titleless style, view lookups that tolerate a
 * missing view, a single reusable loading spinner, liveness checks under several names, and sizing
 * of the dialog window. The spinner is dismissed in onDestroyView, so it goes away together with
 * the view.
 */
package tv.miroro.play.ui.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import tv.miroro.play.R;

/**
 * Base of the play dialogs.
 */
public class BaseDialog extends DialogFragment {

    private ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dialog is created, as IMBaseDialog does: no title area and no inset frame,
        // so the sizes the dialogs give are their content's.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.im_alert_dialog);
    }

    /**
     * The fragment's view; throws when it has none.
     */
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
    }

    public View findViewById(int id) {
        View view = getView();
        // Null rather than an exception when the view is not created yet or already destroyed.
        return view == null ? null : view.findViewById(id);
    }

    public void clearViewCache() {
    }

    public void showLoading(boolean show) {
        if (!show) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            return;
        }
        FragmentActivity activity = getActivity();
        // Nothing is shown while the activity is missing or finishing; a later showLoading(true)
        // tries again.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // One ProgressDialog is reused across calls until showLoading(false) drops it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity);
        }
        loadingDialog.show();
    }

    /**
     * No longer able to show anything: not added, removed, or its view gone.
     */
    public boolean isInactive() {
        return !isAdded() || isRemoving() || getView() == null;
    }

    /**
     * isStateInvalid and isDestroyed are the same check as isInactive under other names.
     */
    public boolean isStateInvalid() {
        return isInactive();
    }

    public boolean isDestroyed() {
        return isInactive();
    }

    /**
     * Sizes the dialog window; -1 keeps the gravity or animation as they are.
     */
    public void setWindowLayout(int width, int height, int gravity, int animRes) {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        // Before the dialog and its window exist the call does nothing, so it only takes effect
        // once the dialog has been created.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // width and height go in as given, so WindowManager.LayoutParams.MATCH_PARENT (-1) and
        // WRAP_CONTENT (-2) work here; the -1 sentinel applies only to gravity and animRes.
        params.width = width;
        params.height = height;
        if (gravity != -1) {
            params.gravity = gravity;
        }
        window.setAttributes(params);
        if (animRes != -1) {
            window.setWindowAnimations(animRes);
        }
    }

    public void setWindowSize(int width, int height, int gravity, int animRes) {
        setWindowLayout(width, height, gravity, animRes);
    }

    @Override
    public void onDestroyView() {
        showLoading(false);
        super.onDestroyView();
    }
}
