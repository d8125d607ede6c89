/*
 * Builds an ImQqverifyNotifyMessage from a JSON entity by copying only its content field. Unlike
 * the chat deserializers, it does not call deserializeCommon.
 */
package tv.miroro.im.client.message.category.chat.notify;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;

/**
 * ImQqverifyNotifyMessage 反序列化实现
 */
public class ImQqverifyNotifyMessageJsonDeserializer implements ImMessageJsonDeserializer {
    @Override
    public ImMessage deserialize(SimpleJSONObject entity) {
        ImQqverifyNotifyMessage message = new ImQqverifyNotifyMessage();
        // An empty string is passed as the fallback, so content is never given a null default
        // here.
        message.setContent(entity.optString("content", ""));
        return message;
    }
}
