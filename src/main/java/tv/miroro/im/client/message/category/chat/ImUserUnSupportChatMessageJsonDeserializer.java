/*
 * Builds an ImUserUnSupportChatMessage for chat kinds this client cannot show, keeping the common
 * fields so the message can still be placed in a conversation.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.ImMessageTypeConstant;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;
import tv.miroro.im.client.message.json.util.ImMessageDeserializer;

public class ImUserUnSupportChatMessageJsonDeserializer implements ImMessageJsonDeserializer {

    @Override
    public ImMessage deserialize(SimpleJSONObject json) {
        ImUserUnSupportChatMessage imUserUnSupportChatMessage = new ImUserUnSupportChatMessage();
        // 公共部分
        ImMessageDeserializer.deserializeCommon(imUserUnSupportChatMessage, json);
        // 个性化部分
        imUserUnSupportChatMessage.setContent(json.optString("unSupportTips", ""));
        // This is set after deserializeCommon, so CHAT_TARGET_PERSONAL replaces any target type
        // set earlier.
        imUserUnSupportChatMessage.setTargetType(ImMessageTypeConstant.CHAT_TARGET_PERSONAL);
        return imUserUnSupportChatMessage;
    }
}
