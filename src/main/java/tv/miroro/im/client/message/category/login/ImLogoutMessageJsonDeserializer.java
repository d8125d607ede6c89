/*
 * Turns a logout JSON object into an ImLogoutMessage that carries a code and a message.
 */
package tv.miroro.im.client.message.category.login;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;

/**
 * IM client logout json deserializer.
 *
 */
public class ImLogoutMessageJsonDeserializer implements ImMessageJsonDeserializer {

    @Override
    public ImMessage deserialize(SimpleJSONObject jsonObject) {
        ImLogoutMessage logoutMessage = new ImLogoutMessage();

        // Both fields fall back to the ErrorResponse logout constants when absent, so a logout
        // payload with no fields still gives a code and a text.
        int code = jsonObject.getInt("code", ErrorResponse.LOGOUT_CODE);
        String message = jsonObject.getString("message", ErrorResponse.LOGOUT_MESSAGE);
        logoutMessage.setCode(code);
        logoutMessage.setMessage(message);
        return logoutMessage;
    }
}
