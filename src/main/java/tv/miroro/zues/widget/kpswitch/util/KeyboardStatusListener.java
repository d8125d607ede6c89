/*
 * Measures the keyboard on every global layout as the gap between the root view's height and the
 * bottom of the window's visible frame. While the keyboard shows, the panel's layout height is set
 * to that gap unless fullScreen is set. The panel is hidden when the keyboard first appears.
 * keyboardShowing remembers the last state, so the listener hears only changes.
 */
package tv.miroro.zues.widget.kpswitch.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's content for the soft keyboard: when it shows, the panel takes its height
 * (so switching keyboard and panel does not move the layout) and is hidden; the listener hears
 * each change. Made by {@link KeyboardUtil#attach}, removed by {@link KeyboardUtil#detach}.
 */
public class KeyboardStatusListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Package-visible so that KeyboardUtil adds and removes this watcher on the same view's
     * observer.
     */
    final View contentView;
    private final View panel;
    private final KeyboardUtil.OnKeyboardShowingListener listener;
    private final boolean fullScreen;
    private boolean keyboardShowing;

    KeyboardStatusListener(Activity activity, View panel, KeyboardUtil.OnKeyboardShowingListener listener, boolean fullScreen) {
        this.contentView = ((ViewGroup) activity.findViewById(android.R.id.content));
        this.panel = panel;
        this.listener = listener;
        this.fullScreen = fullScreen;
    }

    @Override
    public void onGlobalLayout() {
        View root = contentView.getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int screenHeight = root.getHeight();
        int keyboardHeight = screenHeight - visible.bottom;
        // Example: on a 2000 px root a 700 px gap counts as a keyboard, being above 500, and a 100
        // px gap does not. A root not yet laid out never counts.
        boolean showing = screenHeight > 0 && keyboardHeight > screenHeight / 4;
        if (showing && panel != null) {
            ViewGroup.LayoutParams lp = panel.getLayoutParams();
            if (lp != null && lp.height != keyboardHeight && !fullScreen) {
                lp.height = keyboardHeight;
                panel.setLayoutParams(lp);
            }
            // Only on the change to showing; while the keyboard stays up the panel is left alone.
            if (!keyboardShowing) {
                panel.setVisibility(View.GONE);
            }
        }
        if (showing != keyboardShowing) {
            keyboardShowing = showing;
            if (listener != null) {
                listener.onKeyboardShowing(showing);
            }
        }
    }
}
