/*
 * Message saying a user has left a one-to-one chat window, carrying only the uid of the other
 * user. targetUid keeps -1 until the setter assigns a value.
 */
package tv.miroro.im.client.message.category.chat.notify;

import tv.miroro.im.client.message.ImMessage;

/**
 * 用户退出单聊窗口
 */
public class ImUserLeaveChatMessage extends ImMessage {
    /** type */
    public static final String TYPE_USER_LEAVE_CHAT_MESSAGE = "ImUserLeaveChatMessage";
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
        // Prints targetUid alone. Inherited ImMessage state is not shown.
        return "ImUserLeaveChatMessage [targetUid=" + targetUid
                + "]";
    }

    @Override
    public String getType() {
        // The returned constant equals the simple class name and tells this message apart from
        // ImUserOnChatMessage, which has the same single field.
        return TYPE_USER_LEAVE_CHAT_MESSAGE;
    }
}
