/*
 * Builds a mic-slot apply notification from one JSON element, copying the user, the created and
 * expired times, the apply id, the mic id, the tips and the point.
 */
package tv.miroro.im.client.message.category.mic.apply;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;
import tv.miroro.im.client.message.json.util.ImUserDeserializer;

/**
 * 麦位申请message Json 数据反序列化
 *
 */
public class ImMicRoomApplyNotifyMessageJsonDeserializer implements ImMessageJsonDeserializer {

    @Override
    public ImMessage deserialize(SimpleJSONObject json) {
        ImMicRoomApplyNotifyMessage message = new ImMicRoomApplyNotifyMessage();
        message.setUser(ImUserDeserializer.deserialize(json.optJSONObject("user")));
        // Each numeric field falls back to 0 and tips to an empty string when its key is absent,
        // so a sparse object still yields a message.
        message.setCreatedTime(json.optLong("createdTime", 0L));
        message.setExpiredTime(json.optLong("expiredTime", 0L));
        message.setApplyId(json.optLong("applyId", 0L));
        message.setMicId(json.optLong("micId", 0L));
        message.setTips(json.optString("tips", ""));
        message.setPoint(json.optLong("point", 0L));
        return message;
    }
}
