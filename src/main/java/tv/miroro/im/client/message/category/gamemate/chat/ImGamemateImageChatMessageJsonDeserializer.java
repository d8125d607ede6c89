package tv.miroro.im.client.message.category.gamemate.chat;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;
import tv.miroro.im.client.message.json.util.ImMessageDeserializer;

/**
 * ImGamemateImageChatMessage 反序列化实现
 */
public class ImGamemateImageChatMessageJsonDeserializer implements ImMessageJsonDeserializer {
    /**
     * Reads the shared fields first, then the image fields; picture defaults to an empty string
     * and width and height default to 0 when missing.
     */
    @Override
    public ImMessage deserialize(SimpleJSONObject entity) {
        ImGamemateImageChatMessage message = new ImGamemateImageChatMessage();
        ImMessageDeserializer.a(message, entity);
        message.setPicture(entity.a("picture", ""));
        message.setNormal(entity.m("normal"));
        message.setThumbnail(entity.m("thumbnail"));
        message.setWidth(entity.a("width", 0));
        message.setHeight(entity.a("height", 0));
        return message;
    }
}
