/*
 * Message saying a user has left a gamemate chat window, carrying only the other user's uid.
 * targetUid holds -1 until the setter assigns a value.
 */
package tv.miroro.im.client.message.category.gamemate.notify;

import tv.miroro.im.client.message.ImMessage;

/**
 * 用户退出单聊窗口
 */
public class ImGamemateLeaveChatMessage extends ImMessage {
    /** type */
    public static final String TYPE_GAMEMATE_LEAVE_CHAT_MESSAGE = "ImGamemateLeaveChatMessage";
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
        // Prints only targetUid. Inherited ImMessage state is left out.
        return "ImGamemateLeaveChatMessage [targetUid=" + targetUid
                + "]";
    }

    @Override
    public String getType() {
        // The returned constant distinguishes this from ImGamemateOnChatMessage and
        // ImUserLeaveChatMessage, which have the same single field.
        return TYPE_GAMEMATE_LEAVE_CHAT_MESSAGE;
    }
}
