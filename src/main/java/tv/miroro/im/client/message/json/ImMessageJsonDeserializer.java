/*
 * Reads one parsed JSON message into its ImMessage subtype. ImMessageJsonDeserializerMapping picks
 * which implementation is used.
 */
package tv.miroro.im.client.message.json;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;

/**
 * 将一条 JSON 消息反序列化为对应类型的 {@link ImMessage}
 */
public interface ImMessageJsonDeserializer {

    ImMessage deserialize(SimpleJSONObject json);
}
