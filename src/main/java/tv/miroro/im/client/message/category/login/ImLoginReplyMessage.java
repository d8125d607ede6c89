/*
 * Carries the server's answer to a login as a numeric code and a message text. The mapping
 * registers its reader under this class's TYPE, so an incoming JSON type equal to that string is
 * read into this class.
 */
package tv.miroro.im.client.message.category.login;

import tv.miroro.im.client.message.ImMessage;

/**
 * 登录回复：code 0 为成功，imClientId 为服务器分配的客户端 id
 */
public class ImLoginReplyMessage extends ImMessage {

    public static final String TYPE = "ImLoginReplyMessage";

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
        // Code prints as a number and message as raw text.
        return "ImLoginReplyMessage{" + "code=" + code + ", message=" + message + "} " + super.toString();
    }
}
