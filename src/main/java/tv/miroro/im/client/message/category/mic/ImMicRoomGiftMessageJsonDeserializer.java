/*
 * Builds an ImMicRoomGiftMessage from JSON by handing the fromUser, toUser, gift and room
 * sub-objects to their own deserializers and copying the scalar fields.
 */
package tv.miroro.im.client.message.category.mic;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;
import tv.miroro.im.client.message.json.util.ImUserDeserializer;
import tv.miroro.im.client.message.json.util.MicGiftDeserializer;
import tv.miroro.im.client.message.json.util.MicRoomDeserializer;
import tv.miroro.im.client.user.ImUser;

public class ImMicRoomGiftMessageJsonDeserializer implements ImMessageJsonDeserializer {

    @Override
    public ImMessage deserialize(SimpleJSONObject jsonObject) {
        ImMicRoomGiftMessage message = new ImMicRoomGiftMessage();
        // The four sub-objects and combo are read with no defaults, while createdTime and point
        // fall back to 0 when missing.
        ImUser fromUser = ImUserDeserializer.deserialize(jsonObject.getJSONObject("fromUser"));
        ImUser toUser = ImUserDeserializer.deserialize(jsonObject.getJSONObject("toUser"));
        message.setGift(MicGiftDeserializer.deserialize(jsonObject.getJSONObject("gift")));
        message.setRoom(MicRoomDeserializer.deserialize(jsonObject.getJSONObject("room")));
        message.setCombo(jsonObject.getInt("combo"));
        // The users are parsed first but set after gift, room and combo; each setter touches its
        // own field, so this order does not change the result.
        message.setFromUser(fromUser);
        message.setToUser(toUser);
        message.setCreatedTime(jsonObject.getLong("createdTime", 0L));
        message.setPoint(jsonObject.getLong("point", 0L));
        return message;
    }
}
