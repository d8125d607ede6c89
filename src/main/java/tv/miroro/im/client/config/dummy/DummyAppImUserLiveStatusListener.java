/*
 * Default live status listener whose callback does nothing, so status changes are ignored until an
 * app listener is set.
 */
package tv.miroro.im.client.config.dummy;

import tv.miroro.im.client.app.AppImUserLiveStatusListener;
import tv.miroro.im.client.message.category.user.ImUserLiveStatusMessage;

/**
 * 空实现
 *
 */
public class DummyAppImUserLiveStatusListener implements AppImUserLiveStatusListener {
    @Override
    public void onLiveStatusChanged(ImUserLiveStatusMessage message) {

    }
}
