/*
 * Builds an ImGamemateTextChatMessage from JSON. deserializeCommon fills the shared fields first,
 * then content, extraMessage and extraInfo are read.
 */
package tv.miroro.im.client.message.category.gamemate.chat;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;
import tv.miroro.im.client.message.json.util.ImMessageDeserializer;

/**
 * ImGamemateTextChatMessage 反序列化实现
 */
public class ImGamemateTextChatMessageJsonDeserializer implements ImMessageJsonDeserializer {
    @Override
    public ImMessage deserialize(SimpleJSONObject entity) {
        ImGamemateTextChatMessage message = new ImGamemateTextChatMessage();
        // Runs first so the shared chat fields are set on the same object the text fields go into.
        ImMessageDeserializer.deserializeCommon(message, entity);
        // content and extraMessage use the one-argument optString with no explicit default.
        // extraInfo below passes an empty string.
        message.setContent(entity.optString("content"));
        message.setExtraMessage(entity.optString("extraMessage"));
        message.setExtraInfo(entity.optString("extraInfo", ""));
        return message;
    }
}
