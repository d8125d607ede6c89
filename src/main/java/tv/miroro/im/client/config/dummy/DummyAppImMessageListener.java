/*
 * Default message listener: mic room messages are printed to standard output through the list's
 * toString, while aggregated and single chat messages are dropped without any output.
 */
package tv.miroro.im.client.config.dummy;

import java.util.List;
import java.util.Map;

import tv.miroro.im.client.app.AppImMessageListener;
import tv.miroro.im.client.message.ImMessage;

/**
 * Dummy
 *
 */
public class DummyAppImMessageListener implements AppImMessageListener {

    @Override
    public void onMessageReceived(Map<Integer, List<ImMessage>> messageMap) {
    }

    @Override
    public void onMicRoomMessageReceived(List<ImMessage> messages) {
        System.out.println("[DummyAppImMessageListener, mic ]:" + messages);
    }

    @Override
    public void onSingleChatMessageReceived(List<ImMessage> messages) {
    }
}
