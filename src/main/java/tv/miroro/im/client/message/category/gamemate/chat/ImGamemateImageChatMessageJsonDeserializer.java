/*
 * Builds an ImGamemateImageChatMessage from JSON. Common fields are filled by deserializeCommon,
 * then the picture, normal and thumbnail strings and the width and height numbers are read.
 */
package tv.miroro.im.client.message.category.gamemate.chat;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;
import tv.miroro.im.client.message.json.util.ImMessageDeserializer;

/**
 * ImGamemateImageChatMessage 反序列化实现
 */
public class ImGamemateImageChatMessageJsonDeserializer implements ImMessageJsonDeserializer {
    @Override
    public ImMessage deserialize(SimpleJSONObject entity) {
        ImGamemateImageChatMessage message = new ImGamemateImageChatMessage();
        // Must run on the new message before the image fields below are set, since it fills the
        // shared chat fields.
        ImMessageDeserializer.deserializeCommon(message, entity);
        // picture gets an explicit empty default. normal and thumbnail below use the one-argument
        // optString with no default given.
        message.setPicture(entity.optString("picture", ""));
        message.setNormal(entity.optString("normal"));
        message.setThumbnail(entity.optString("thumbnail"));
        // width and height both pass 0 as their default, and no range check is made on them.
        message.setWidth(entity.optInt("width", 0));
        message.setHeight(entity.optInt("height", 0));
        return message;
    }
}
