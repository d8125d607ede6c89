/*
 * Forwards each live-status message from the IM client to the ChatManager it was built with, with
 * no filtering and on whatever thread the client calls from.
 */
package tv.miroro.athena;

import tv.miroro.im.client.app.AppImUserLiveStatusListener;
import tv.miroro.im.client.message.category.user.ImUserLiveStatusMessage;

/**
 * Sends client live-status callbacks to ChatManager.onLiveStatusChanged.
 */
final class ChatManagerLiveStatusListener implements AppImUserLiveStatusListener {
    /**
     * Set only in the constructor; a null manager would make every callback throw.
     */
    private ChatManager manager;

    ChatManagerLiveStatusListener(ChatManager chatManager) {
        this.manager = chatManager;
    }

    @Override // tv.miroro.im.client.app.AppImUserLiveStatusListener
    public void onLiveStatusChanged(ImUserLiveStatusMessage imUserLiveStatusMessage) {
        this.manager.onLiveStatusChanged(imUserLiveStatusMessage);
    }
}
