/*
 * Callback invoked with an ImUserLiveStatusMessage when a watched user's live status changes.
 */
package tv.miroro.im.client.app;

import tv.miroro.im.client.message.category.user.ImUserLiveStatusMessage;

/**
 * IM观察列表收到状态变更回调
 * <p/>
 */
public interface AppImUserLiveStatusListener {

    void onLiveStatusChanged(ImUserLiveStatusMessage message);

}
