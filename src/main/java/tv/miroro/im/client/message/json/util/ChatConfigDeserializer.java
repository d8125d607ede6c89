/*
 * Turns a JSON array of type and value objects into ChatConfig items, in array order. A null array
 * gives an empty list, never null. When a key is missing, the value that a fresh ChatConfig
 * already holds is kept, because its getter is passed as the default.
 */
package tv.miroro.im.client.message.json.util;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.config.ChatConfig;
import tv.miroro.im.client.json.SimpleJSONArray;
import tv.miroro.im.client.json.SimpleJSONObject;

/**
 * 聊天设置列表 [{type, value}]
 */
public final class ChatConfigDeserializer {

    public static List<ChatConfig> deserializeList(SimpleJSONArray array) {
        List<ChatConfig> configs = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                SimpleJSONObject json = array.getJSONObject(i);
                ChatConfig config = new ChatConfig();
                config.setType(json.optInt("type", config.getType()));
                config.setValue(json.optString("value", config.getValue()));
                configs.add(config);
            }
        }
        return configs;
    }
}
