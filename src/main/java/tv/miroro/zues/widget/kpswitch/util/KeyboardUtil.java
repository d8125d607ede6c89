/*
 * Static wrappers around InputMethodManager that show and hide the soft keyboard, plus attach and
 * detach for a KeyboardStatusListener on an activity's content view. detach must get the object
 * attach returned, or the layout listener stays registered on that view's observer.
 */
package tv.miroro.zues.widget.kpswitch.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers for a screen that switches between the keyboard and a panel.
 */
public final class KeyboardUtil {

    private KeyboardUtil() {
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Focus comes first so the keyboard opens for this view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding needs only the window token, so any view in the window will do.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view's token still names the window.
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }

    /**
     * Starts watching the activity for the keyboard; the panel takes the keyboard's height.
     * Returns the watcher to hand to {@link #detach}.
     */
    public static KeyboardStatusListener attach(Activity activity, View panel, OnKeyboardShowingListener listener, boolean fullScreen) {
        KeyboardStatusListener statusListener = new KeyboardStatusListener(activity, panel, listener, fullScreen);
        // From here the view tree calls the watcher on every layout pass until detach removes it
        // from the same observer.
        statusListener.contentView.getViewTreeObserver().addOnGlobalLayoutListener(statusListener);
        return statusListener;
    }

    /**
     * The activity is not used; a null listener does nothing.
     */
    public static void detach(Activity activity, KeyboardStatusListener listener) {
        if (listener != null) {
            listener.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    public interface OnKeyboardShowingListener {
        void onKeyboardShowing(boolean isShowing);
    }
}
