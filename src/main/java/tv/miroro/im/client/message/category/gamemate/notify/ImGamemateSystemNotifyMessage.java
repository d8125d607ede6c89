/*
 * System notification for the gamemate area. It holds the related uid, a creation time, a
 * category, an unread count and a preview text, all set one by one through setters by its
 * deserializer. Unlike the chat-window messages, the uid here starts at 0 rather than -1. The
 * category starts at CATYPE_SYSTEM, and the deserializer also passes 1 as the category default, so
 * both paths give the system category. No setter checks its value: a negative unread count or an
 * unknown category is stored as given.
 */
package tv.miroro.im.client.message.category.gamemate.notify;

import tv.miroro.im.client.message.ImMessage;

/**
 * 系统通知消息
 */
public class ImGamemateSystemNotifyMessage extends ImMessage {
    /**
     * type
     */
    public static final String TYPE_GAMEMATE_SYSTEM_NOTIFY_MESSAGE = "ImGamemateSystemNotifyMessage";

    /**
     * 系统枚举
     */
    public static final int CATYPE_SYSTEM = 1;

    /**
     * 与该条消息的相关人
     */
    private long toUid = 0;
    /**
     * 消息创建时间
     */
    private long createdTime = 0;
    /**
     * 通知类别
     */
    private int category = CATYPE_SYSTEM;
    /**
     * 未读消息数
     */
    private int unreadCount = 0;
    /**
     * 消息预览内容
     */
    private String previewContent = "";

    /**
     * @return toUid
     */
    public long getToUid() {
        // Starts at 0, so 0 means no related user was set.
        return toUid;
    }

    /**
     * @param toUid
     *     要设置的toUid
     */
    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    /**
     * @return createdTime
     */
    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * @param createdTime
     *     要设置的createdTime
     */
    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * @return category
     */
    public int getCategory() {
        // Returns CATYPE_SYSTEM, which is 1, unless the setter stored another value.
        return category;
    }

    /**
     * @param category
     *     要设置的category
     */
    public void setCategory(int category) {
        // Any int is accepted. No check ties it to CATYPE_SYSTEM.
        this.category = category;
    }

    /**
     * @return unreadCount
     */
    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * @param unreadCount
     *     要设置的unreadCount
     */
    public void setUnreadCount(int unreadCount) {
        // The count is stored as given, with no lower bound.
        this.unreadCount = unreadCount;
    }

    /**
     * @return previewContent
     */
    public String getPreviewContent() {
        return previewContent;
    }

    /**
     * @param previewContent
     *     要设置的previewContent
     */
    public void setPreviewContent(String previewContent) {
        // Holds whatever string is passed, including null. The field's own initial value is an
        // empty string.
        this.previewContent = previewContent;
    }

    @Override
    public String toString() {
        // Fields are joined with no separators. For toUid 5, createdTime 100, category 1,
        // unreadCount 2 and previewContent hi, the output is ImGamemateSystemNotifyMessage
        // {toUid=5createdTime=100category=1unreadCount=2previewContent=hi}.
        return "ImGamemateSystemNotifyMessage {" +
                "toUid=" + toUid +
                "createdTime=" + createdTime +
                "category=" + category +
                "unreadCount=" + unreadCount +
                "previewContent=" + previewContent +
                '}';
    }

    @Override
    public String getType() {
        // Returns the constant type name, equal to the simple class name.
        return TYPE_GAMEMATE_SYSTEM_NOTIFY_MESSAGE;
    }
}
