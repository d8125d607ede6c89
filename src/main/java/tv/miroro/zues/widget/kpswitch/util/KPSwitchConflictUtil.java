/*
 * One static helper that wires a click listener to a switch button. The panel's visibility is the
 * only state, and each click reads it to decide which way to switch.
 */
package tv.miroro.zues.widget.kpswitch.util;

import android.view.View;

/**
 * Makes a switch button toggle between the soft keyboard and a panel in its place.
 */
public final class KPSwitchConflictUtil {

    private KPSwitchConflictUtil() {
    }

    /**
     * A click on switchView shows the panel (hiding the keyboard) when the panel is hidden, and
     * otherwise hides it and shows the keyboard for focusView. The listener is told which.
     */
    public static void attach(final View panel, View switchView, final View focusView, final SwitchClickListener listener) {
        // A null switch view leaves nothing wired.
        if (switchView == null) {
            return;
        }
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than VISIBLE, INVISIBLE included, counts as hidden.
                boolean switchToPanel = panel.getVisibility() != View.VISIBLE;
                if (switchToPanel) {
                    panel.setVisibility(View.VISIBLE);
                    // The panel becomes visible first and the keyboard is then asked to hide.
                    // KeyboardStatusListener hides the panel again only when the keyboard newly
                    // appears.
                    KeyboardUtil.hideKeyboard(focusView);
                } else {
                    panel.setVisibility(View.GONE);
                    KeyboardUtil.showKeyboard(focusView);
                }
                if (listener != null) {
                    listener.onClickSwitch(switchToPanel);
                }
            }
        });
    }

    public interface SwitchClickListener {
        void onClickSwitch(boolean switchToPanel);
    }
}
