/*
 * Turns a JSON entity into an ImGamemateChatNotifyClearMessage by reading only targetUid.
 * deserializeCommon is not called, so the common message fields stay unset.
 */
package tv.miroro.im.client.message.category.gamemate.notify;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;

/**
 * ImGamemateChatNotifyClearMessage 反序列化实现
 */
public class ImGamamateChatNotifyClearMessageJsonDeserializer implements ImMessageJsonDeserializer {
    @Override
    public ImMessage deserialize(SimpleJSONObject entity) {
        ImGamemateChatNotifyClearMessage message = new ImGamemateChatNotifyClearMessage();
        // getLong with no default makes targetUid a required key, and the value read replaces the
        // -1 initial value.
        message.setTargetUid(entity.getLong("targetUid"));
        return message;
    }
}
