/*
 * Message asking to clear the one-to-one chat notifications for one other user, named by
 * targetUid. targetUid starts at -1, so -1 means no uid has been assigned yet by the setter or the
 * deserializer.
 */
package tv.miroro.im.client.message.category.chat.notify;

import tv.miroro.im.client.message.ImMessage;

/**
 * 清空单聊通知消息
 */
public class ImUserChatNotifyClearMessage extends ImMessage {
    /** type */
    public static final String TYPE_USER_CHAT_NOTIFY_CLEAR_MESSAGE = "ImUserChatNotifyClearMessage";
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
        // Only targetUid is printed. Fields inherited from ImMessage are not included.
        return "ImUserChatNotifyClearMessage [targetUid=" + targetUid
                + "]";
    }

    @Override
    public String getType() {
        // Returns the class constant, whose value equals the simple class name.
        return TYPE_USER_CHAT_NOTIFY_CLEAR_MESSAGE;
    }
}
