/*
 * Chat message type that adds chatType, targetKey, content and code to the fields of
 * ImUserChatMessage. All four default to 0 or "", and getType always returns TYPE.
 */
package tv.miroro.im.client.message.category.barrier;

import tv.miroro.im.client.message.category.chat.ImUserChatMessage;

/**
 * 聊天拦截通知（code 1801 单独处理）
 */
public class ImChatBarrierMessage extends ImUserChatMessage {

    /**
     * Equal to the simple class name and returned by getType; code that compares message types by
     * this string depends on it staying unchanged.
     */
    public static final String TYPE = "ImChatBarrierMessage";

    private int chatType = 0;

    private String targetKey = "";

    private String content = "";

    private int code = 0;

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        // This class's own fields come first, followed by the string of the parent.
        return "ImChatBarrierMessage{" + "chatType=" + chatType + ", targetKey=" + targetKey + ", content=" + content + ", code=" + code + "} " + super.toString();
    }
}
