/*
 * Image chat message for the gamemate area that reuses every field of ImUserImageChatMessage.
 */
package tv.miroro.im.client.message.category.gamemate.chat;

import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;

/**
 * 玩伴专区单聊消息-图片消息
 */
public class ImGamemateImageChatMessage extends ImUserImageChatMessage {
    /** type */
    public static final String TYPE_GAMEMATE_IMAGE_CHAT_MESSAGE = "ImGamemateImageChatMessage";

    @Override
    public String getType() {
        // This type name is the only difference from the plain user image message.
        return TYPE_GAMEMATE_IMAGE_CHAT_MESSAGE;
    }
}
