/*
 * Message saying a user has entered a gamemate chat box, carrying only the other user's uid.
 * targetUid stays -1 until the setter assigns it.
 */
package tv.miroro.im.client.message.category.gamemate.notify;

import tv.miroro.im.client.message.ImMessage;

/**
 * 用户进入聊天框
 */
public class ImGamemateOnChatMessage extends ImMessage {
    /** type */
    public static final String TYPE_GAMEMATE_ON_CHAT_MESSAGE = "ImGamemateOnChatMessage";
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
        // Prints targetUid alone. Inherited ImMessage fields are not printed.
        return "ImGamemateOnChatMessage [targetUid=" + targetUid
                + "]";
    }

    @Override
    public String getType() {
        // The type constant is the only thing separating this from ImGamemateLeaveChatMessage.
        return TYPE_GAMEMATE_ON_CHAT_MESSAGE;
    }
}
