/*
 * Shared behaviour for play page fragments: page-state reporting through a chain of aliases, and
 * error handling that picks between a state change and a toast. It also provides one reusable
 * loading dialog, liveness checks, self-removal, and hooks for keys and touches that the host may
 * forward. Errors feed into the same state chain through showStatus, and onDestroyView dismisses
 * the loading dialog so it goes with the view.
 */
package tv.miroro.play.ui.base;

import android.app.ProgressDialog;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.jalvebex.miroro.widget.PageStatus;

import tv.miroro.zues.utils.T;

/**
 * Base of the play pages. Page states (1 loading, 2 content, 3/4/5 errors, 6 empty, 7 no more
 * data, 8 more data) reach the page through showStatus; pages override one of its four names, and
 * each name passes on to the next (showStatus, showState, updateViewState, showLoadState), so a
 * call under any earlier name reaches the one a page overrides.
 */
public class BaseFragment extends Fragment {

    private ProgressDialog loadingDialog;

    public void showStatus(int status) {
        showState(status);
    }

    public void showState(int status) {
        updateViewState(status);
    }

    public void updateViewState(int status) {
        showLoadState(status);
    }

    /**
     * End of the chain; a page that overrides none of the four names ignores state changes.
     */
    public void showLoadState(int status) {
    }

    /**
     * A failed load: a full-screen failure shows the error state for the code; otherwise the
     * message is shown as a toast.
     */
    public void showError(boolean emptyOrFullScreen, int code, String msg) {
        // A response that arrives after the view is gone is dropped, whether full-screen or toast.
        if (isViewDestroyed()) {
            return;
        }
        if (emptyOrFullScreen) {
            showStatus(PageStatus.fromErrorCode(code));
        } else if (!TextUtils.isEmpty(msg)) {
            T.show(msg);
        }
    }

    public void showMsgBox(boolean emptyOrFullScreen, int code, String msg) {
        showError(emptyOrFullScreen, code, msg);
    }

    public void onLoadFailed(boolean emptyOrFullScreen, int code, String msg) {
        showError(emptyOrFullScreen, code, msg);
    }

    public void showLoading(boolean show) {
        showLoadingDialog(show, null, true);
    }

    public void setLoading(boolean show) {
        showLoading(show);
    }

    public void showLoadingDialog(boolean show, @StringRes int message) {
        // The string is resolved only when showing and attached, since getString needs a context;
        // hiding passes null.
        showLoadingDialog(show, show && getContext() != null ? getString(message) : null, true);
    }

    public void showLoadingDialog(boolean show, String message, boolean cancelable) {
        if (!show) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The same ProgressDialog is reused; message and cancelable are set again on each show, so
        // settings from an earlier call do not linger.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity);
        }
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public boolean isFinishing() {
        FragmentActivity activity = getActivity();
        // True as soon as the fragment is being removed or detached, even while its activity lives
        // on.
        return activity == null || activity.isFinishing() || isRemoving() || isDetached();
    }

    public boolean isViewDestroyed() {
        return getView() == null;
    }

    public boolean isInvalid() {
        // isInvalid combines both checks, so a caller needs only this one before touching views.
        return isFinishing() || isViewDestroyed();
    }

    public String logTag() {
        return getClass().getSimpleName();
    }

    /**
     * Removes this fragment from the manager that holds it.
     */
    public void finish() {
        // With no manager, as before attaching, nothing happens; commitAllowingStateLoss lets the
        // removal go through after state is saved.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Key presses forwarded by the host; true when handled here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Touches forwarded by the host; true when handled here.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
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
        return view == null ? null : view.findViewById(id);
    }

    public void clearCache() {
    }

    @Override
    public void onDestroyView() {
        showLoadingDialog(false, null, true);
        super.onDestroyView();
    }
}
