/*
 * Builds an ImGamemateAudioChatMessage from JSON. Shared message fields are filled first by
 * deserializeCommon, then duration, url and extraInfo.
 */
package tv.miroro.im.client.message.category.gamemate.chat;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;
import tv.miroro.im.client.message.json.util.ImMessageDeserializer;

/**
 * ImGamemateAudioChatMessage 反序列化实现
 */
public class ImGamemateAudioChatMessageJsonDeserializer implements ImMessageJsonDeserializer {
    @Override
    public ImMessage deserialize(SimpleJSONObject entity) {
        ImGamemateAudioChatMessage message = new ImGamemateAudioChatMessage();
        // Fills the fields shared by all chat messages before the audio-specific ones are set on
        // the same object.
        ImMessageDeserializer.deserializeCommon(message, entity);
        // duration and url use get methods with no default and are read as required. extraInfo
        // below falls back to an empty string.
        message.setDuration(entity.getInt("duration"));
        message.setUrl(entity.getString("url"));
        message.setExtraInfo(entity.optString("extraInfo", ""));
        return message;
    }
}
