/*
 * Copies code, message and imClientId from the login reply JSON into a new ImLoginReplyMessage.
 */
package tv.miroro.im.client.message.category.login;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;

/**
 * IM client login reply json deserializer.
 *
 */
public class ImLoginReplyMessageJsonDeserializer implements ImMessageJsonDeserializer {

    @Override
    public ImMessage deserialize(SimpleJSONObject jsonObject) {
        ImLoginReplyMessage messaage = new ImLoginReplyMessage();
        // None of these three reads supplies a default, unlike the logout deserializer, which
        // falls back to ErrorResponse constants.
        messaage.setCode(jsonObject.getInt("code"));
        messaage.setMessage(jsonObject.getString("message"));
        messaage.setImClientId(jsonObject.getString("imClientId"));
        return messaage;
    }
}
