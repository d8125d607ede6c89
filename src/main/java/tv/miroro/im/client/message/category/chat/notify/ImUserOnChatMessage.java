/*
 * Message saying a user has entered a one-to-one chat window, carrying only the other user's uid.
 * targetUid keeps -1 until the setter assigns a value.
 */
package tv.miroro.im.client.message.category.chat.notify;

import tv.miroro.im.client.message.ImMessage;

/**
 * 用户进入单聊窗口
 */
public class ImUserOnChatMessage extends ImMessage {
    /** type */
    public static final String TYPE_USER_ON_CHAT_MESSAGE = "ImUserOnChatMessage";
    /**
     * 目标用户uid
     */
    private long targetUid = -1;

    /**
     * @return targetUid
     */
    public long getTargetUid() {
        return targetUid;
    }

    /**
     * @param targetUid 要设置的targetUid
     */
    public void setTargetUid(long targetUid) {
        this.targetUid = targetUid;
    }

    @Override
    public String toString() {
        // Prints targetUid alone. Inherited ImMessage state is left out.
        return "ImUserOnChatMessage [targetUid=" + targetUid
                + "]";
    }

    @Override
    public String getType() {
        // Returns the constant type name. It is the only thing separating this class from
        // ImUserLeaveChatMessage.
        return TYPE_USER_ON_CHAT_MESSAGE;
    }
}
