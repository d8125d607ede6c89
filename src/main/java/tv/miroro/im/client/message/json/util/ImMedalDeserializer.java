/*
 * Builds one Medal for each object of a JSON array, in order, reading id, name and url. A null
 * array gives an empty list.
 */
package tv.miroro.im.client.message.json.util;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.json.SimpleJSONArray;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.medal.Medal;

/**
 * 勋章列表 [{id, name, url}]；null 得到空列表
 */
public final class ImMedalDeserializer {

    public static List<Medal> deserialize(SimpleJSONArray array) {
        List<Medal> medals = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                SimpleJSONObject json = array.getJSONObject(i);
                Medal medal = new Medal();
                // A missing id becomes -1 rather than 0, and a missing name or url becomes an
                // empty string.
                medal.setId(json.optInt("id", -1));
                medal.setName(json.optString("name", ""));
                medal.setUrl(json.optString("url", ""));
                medals.add(medal);
            }
        }
        return medals;
    }
}
