/*
 * Codes for ImUserChatMessage.relation and settings. The value -1 marks an unset value, apart from
 * the 0 defaults, so a message never filled in reads as stranger and normal.
 */
package tv.miroro.im.client.message.category.chat;

public class ImUserChatMessageConstant {
    //与好友关系类型
    public static final int RELATION_STRANGER = 0;

    public static final int RELATION_FRIEND   = 1;

    public static final int RELATION_UNSET    = -1;

    //消息设置类型
    public static final int SETTINGS_NORMAL = 0;

    public static final int SETTINGS_UNDISTURBED = 1;

    public static final int SETTINGS_UNSET = -1;
}
