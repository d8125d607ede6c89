/*
 * Callbacks through which received IM messages reach the app: aggregated messages grouped by an
 * integer key, mic room messages, and single chat messages.
 */
package tv.miroro.im.client.app;

import java.util.List;
import java.util.Map;

import tv.miroro.im.client.message.ImMessage;

/**
 * Im消息推送
 * <p/>
 */
public interface AppImMessageListener {
    /**
     * 聚合消息
     */
    void onMessageReceived(Map<Integer, List<ImMessage>> messageMap);

    /**
     * 麦聊消息
     */
    void onMicRoomMessageReceived(List<ImMessage> messages);

    void onSingleChatMessageReceived(List<ImMessage> messages);

}
