package tv.miroro.athena;

import tv.miroro.im.client.app.AppImClientStateListener;

/**
 * Sends client connection-state callbacks to onConnectStatus.
 */
final /* synthetic */ class ChatManager$$Lambda$0 implements AppImClientStateListener {
    private ChatManager manager;

    ChatManager$$Lambda$0(ChatManager chatManager) {
        this.manager = chatManager;
    }

    @Override // tv.miroro.im.client.app.AppImClientStateListener
    public void onStateChanged(int i, String message) {
        this.manager.onConnectStatus(i, message);
    }
}
