/*
 * Fills the fields that every user chat message shares from its JSON, so the per-type readers can
 * share this step.
 */
package tv.miroro.im.client.message.json.util;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.category.chat.ImUserChatMessage;
import tv.miroro.im.client.user.ImUser;

/**
 * 会话消息的公共字段：id, user, toUid, createdTime, relation, settings
 */
public final class ImMessageDeserializer {

    /**
     * Missing keys keep the message's defaults.
     */
    public static void deserializeCommon(ImUserChatMessage message, SimpleJSONObject json) {
        message.setId(json.optLong("id", message.getId()));
        // ImUserDeserializer returns null for null input. That null is skipped here, so when no
        // user object is present the message keeps its existing user rather than having it
        // cleared.
        ImUser user = ImUserDeserializer.deserialize(json.optJSONObject("user"));
        if (user != null) {
            message.setUser(user);
        }
        message.setToUid(json.optLong("toUid", message.getToUid()));
        message.setCreatedTime(json.optLong("createdTime", message.getCreatedTime()));
        message.setRelation(json.optInt("relation", message.getRelation()));
        message.setSettings(json.optInt("settings", message.getSettings()));
    }
}
