/*
 * Audio chat message for the gamemate area that reuses every field of ImUserAudioChatMessage.
 */
package tv.miroro.im.client.message.category.gamemate.chat;

import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessage;

/**
 * 玩伴专区单聊消息-音频消息
 */
public class ImGamemateAudioChatMessage extends ImUserAudioChatMessage {
    /** type */
    public static final String TYPE_GAMEMATE_AUDIO_CHAT_MESSAGE = "ImGamemateAudioChatMessage";

    @Override
    public String getType() {
        // Only this distinct type name separates it from a plain user audio message.
        return TYPE_GAMEMATE_AUDIO_CHAT_MESSAGE;
    }
}
