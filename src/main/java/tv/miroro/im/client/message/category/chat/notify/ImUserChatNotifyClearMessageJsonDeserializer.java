/*
 * Turns a JSON entity into an ImUserChatNotifyClearMessage by reading only its targetUid. No
 * common ImMessage fields are filled, since deserializeCommon is not called.
 */
package tv.miroro.im.client.message.category.chat.notify;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;

/**
 * ImUserChatNotifyClearMessage 反序列化实现
 */
public class ImUserChatNotifyClearMessageJsonDeserializer implements ImMessageJsonDeserializer {
    @Override
    public ImMessage deserialize(SimpleJSONObject entity) {
        ImUserChatNotifyClearMessage message = new ImUserChatNotifyClearMessage();
        // Uses getLong rather than an opt method with a default, so targetUid is read as a
        // required key. The value read replaces the -1 initial value.
        message.setTargetUid(entity.getLong("targetUid"));
        return message;
    }
}
