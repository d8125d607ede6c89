/*
 * Message asking to clear the chat notifications for one gamemate user, named by targetUid.
 * targetUid starts at -1 and stays there until the setter or the deserializer assigns a uid.
 */
package tv.miroro.im.client.message.category.gamemate.notify;

import tv.miroro.im.client.message.ImMessage;

/**
 * 清空单聊通知消息
 */
public class ImGamemateChatNotifyClearMessage extends ImMessage {
    /** type */
    public static final String TYPE_GAMEMATE_CHAT_NOTIFY_CLEAR_MESSAGE = "ImGamemateChatNotifyClearMessage";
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
        // Prints targetUid alone. Fields inherited from ImMessage are not included.
        return "ImGamemateChatNotifyClearMessage [targetUid=" + targetUid
                + "]";
    }

    @Override
    public String getType() {
        // Returns the type constant, which keeps this apart from ImUserChatNotifyClearMessage even
        // though the fields are the same.
        return TYPE_GAMEMATE_CHAT_NOTIFY_CLEAR_MESSAGE;
    }
}
