/*
 * Forwards each connection-state change from the IM client, the state code and its text, to the
 * manager's onConnectStatus.
 */
package tv.miroro.athena;

import tv.miroro.im.client.app.AppImClientStateListener;

/**
 * Sends client connection-state callbacks to onConnectStatus.
 */
final class ChatManagerStateListener implements AppImClientStateListener {
    private ChatManager manager;

    ChatManagerStateListener(ChatManager chatManager) {
        this.manager = chatManager;
    }

    @Override // tv.miroro.im.client.app.AppImClientStateListener
    public void onStateChanged(int i, String message) {
        // The code and text go on unchanged.
        this.manager.onConnectStatus(i, message);
    }
}
