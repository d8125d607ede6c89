/*
 * Text chat message for the gamemate area. It extends ImUserTextChatMessage with an extraMessage
 * string that starts empty and is filled by its deserializer together with the inherited content
 * and extraInfo.
 */
package tv.miroro.im.client.message.category.gamemate.chat;

import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;

/**
 * 玩伴专区单聊消息-文字消息
 */
public class ImGamemateTextChatMessage extends ImUserTextChatMessage {
    /** type */
    public static final String TYPE_GAMEMATE_TEXT_CHAT_MESSAGE = "ImGamemateTextChatMessage";
    /**
     * 附加消息内容
     */
    private String extraMessage = "";

    /**
     * @return extraMessage
     */
    public String getExtraMessage() {
        return extraMessage;
    }

    /**
     * @param extraMessage 要设置的extraMessage
     */
    public void setExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
    }

    @Override
    public String toString() {
        // Prints content and extraMessage, then appends the parent's toString. With content hi and
        // extraMessage x, the output starts ImGamemateTextChatMessage{content='hi'extraMessage=x}
        // followed by the parent text.
        return "ImGamemateTextChatMessage{" +
                "content=" + '\'' + getContent() + '\'' + "extraMessage=" + extraMessage + "} " +
                super.toString();
    }

    @Override
    public String getType() {
        // The type constant is what separates this message from a plain user text message.
        return TYPE_GAMEMATE_TEXT_CHAT_MESSAGE;
    }
}
