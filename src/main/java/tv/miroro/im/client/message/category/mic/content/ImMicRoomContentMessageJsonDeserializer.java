/*
 * Turns one JSON element into an ImMicRoomContentMessage. Room, user and medal parsing go to
 * shared helpers, and each scalar gets a default when its key is missing.
 */
package tv.miroro.im.client.message.category.mic.content;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;
import tv.miroro.im.client.message.json.util.ImMedalDeserializer;
import tv.miroro.im.client.message.json.util.ImUserDeserializer;
import tv.miroro.im.client.message.json.util.MicRoomDeserializer;

/**
 * Immicroom content message Json 数据反序列化
 *
 */
public class ImMicRoomContentMessageJsonDeserializer implements ImMessageJsonDeserializer {

    @Override
    public ImMessage deserialize(SimpleJSONObject json) {
        ImMicRoomContentMessage message = new ImMicRoomContentMessage();
        // Room and user are read with getJSONObject, unlike the opt reads used for the other keys.
        // If this throws, the per-element catch in ImMessageJsonDecoder logs it and moves on to
        // the next element.
        message.setRoom(MicRoomDeserializer.deserialize(json.getJSONObject("room")));
        message.setContent(json.optString("content", ""));
        message.setCreatedTime(json.optLong("createdTime", 0L));
        message.setPoint(json.optLong("point", 0L));
        message.setAction(json.optInt("action", ImMicRoomContentMessage.ACTION_CHAT));
        message.setUser(ImUserDeserializer.deserialize(json.getJSONObject("user")));

        // toUser is optional. When it is absent the field keeps its null default instead of null
        // being passed to the user helper.
        SimpleJSONObject toUserJson = json.optJSONObject("toUser");
        if (toUserJson != null) {
            message.setToUser(ImUserDeserializer.deserialize(toUserJson));
        }
        message.setTargetKey(json.optString("targetKey", ""));
        message.setMedalList(ImMedalDeserializer.deserialize(json.optJSONArray("medalList")));
        return message;
    }

}
