/*
 * Two queries a host answers about what currently fills the keyboard area.
 */
package tv.miroro.zues.widget.kpswitch.listener;

/**
 * Implemented by a host that shows the soft keyboard and a panel in its place.
 */
public interface KeyboardPannelListener {
    boolean isKeyboardShowing();

    boolean isPanelShowing();
}
