/*
 * Reads id and name into a new MicRoom, using 0 or an empty string when absent; null input is not
 * checked first.
 */
package tv.miroro.im.client.message.json.util;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.category.mic.MicRoom;

/**
 * 麦聊房间 {id, name}
 */
public final class MicRoomDeserializer {

    public static MicRoom deserialize(SimpleJSONObject json) {
        MicRoom room = new MicRoom();
        room.setId(json.optLong("id", 0L));
        room.setName(json.optString("name", ""));
        return room;
    }
}
