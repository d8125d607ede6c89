/*
 * Carries a server-sent logout notice as a code and a message. The deserializer mapping looks up
 * its reader by this class's TYPE. Code defaults to 0 and message to an empty string when unset.
 */
package tv.miroro.im.client.message.category.login;

import tv.miroro.im.client.message.ImMessage;

/**
 * 服务器登出通知
 */
public class ImLogoutMessage extends ImMessage {

    public static final String TYPE = "ImLogoutMessage";

    private int code = 0;

    private String message = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        return "ImLogoutMessage{" + "code=" + code + ", message=" + message + "} " + super.toString();
    }
}
