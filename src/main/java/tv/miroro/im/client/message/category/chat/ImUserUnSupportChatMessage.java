/*
 * Chat message type with one content string that defaults to ""; getType returns TYPE like the
 * other chat message types.
 */
package tv.miroro.im.client.message.category.chat;

/**
 * 本版本不支持的消息，content 为服务器给的提示
 */
public class ImUserUnSupportChatMessage extends ImUserChatMessage {

    public static final String TYPE = "ImUserUnSupportChatMessage";

    /**
     * Stays "" when the server sends no hint, so a caller that shows it must handle an empty
     * string.
     */
    private String content = "";

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        return "ImUserUnSupportChatMessage{" + "content=" + content + "} " + super.toString();
    }
}
