/*
 * Builds an ImGamemateSystemNotifyMessage from a JSON entity by reading all five of its fields
 * with opt methods. Each field goes straight into its setter. Common ImMessage fields are not
 * filled, since deserializeCommon is not called.
 */
package tv.miroro.im.client.message.category.gamemate.notify;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;

/**
 * ImGamemateSystemNotifyMessage 反序列化实现
 */
public class ImGamemateSystemNotifyMessageJsonDeserializer implements ImMessageJsonDeserializer {
    @Override
    public ImMessage deserialize(SimpleJSONObject entity) {
        ImGamemateSystemNotifyMessage message = new ImGamemateSystemNotifyMessage();
        // toUid and createdTime use optLong with no default argument, unlike the three fields
        // below, which pass explicit defaults.
        message.setToUid(entity.optLong("toUid"));
        message.setCreatedTime(entity.optLong("createdTime"));
        // The default 1 equals CATYPE_SYSTEM, the field's initial value, so both agree on the
        // system category.
        message.setCategory(entity.optInt("category", 1));
        message.setUnreadCount(entity.optInt("unreadCount", 0));
        // An empty default matches the field's own initial value.
        message.setPreviewContent(entity.optString("previewContent", ""));
        return message;
    }
}
