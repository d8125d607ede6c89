/*
 * Reads id, name and icon into a new MicGift, using 0 or an empty string for missing keys; null
 * input is not checked first.
 */
package tv.miroro.im.client.message.json.util;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.category.mic.MicGift;

/**
 * 麦聊礼物 {id, name, icon}
 */
public final class MicGiftDeserializer {

    public static MicGift deserialize(SimpleJSONObject json) {
        MicGift gift = new MicGift();
        gift.setId(json.optLong("id", 0L));
        gift.setName(json.optString("name", ""));
        gift.setIcon(json.optString("icon", ""));
        return gift;
    }
}
