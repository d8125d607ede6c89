/*
 * Builds a user live-status message from one JSON element: status defaults to 100, notify to
 * false, and the user comes from the shared user helper.
 */
package tv.miroro.im.client.message.category.user;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;
import tv.miroro.im.client.message.json.util.ImUserDeserializer;

/**
 * 用户在直播 message Json 数据反序列化
 */
public class ImUserLiveStatusMessageJsonDeserializer implements ImMessageJsonDeserializer {

    @Override
    public ImMessage deserialize(SimpleJSONObject json) {
        ImUserLiveStatusMessage message = new ImUserLiveStatusMessage();
        message.setStatus(json.optInt("status", 100));
        message.setNotify(json.optBoolean("notify", false));
        message.setUser(ImUserDeserializer.deserialize(json.optJSONObject("user")));

        return message;
    }

}
