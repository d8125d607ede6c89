/*
 * Builds an ImUserTextChatMessage. Shared fields come first, then content through the strict
 * getString, and extraInfo with an empty-string fallback.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;
import tv.miroro.im.client.message.json.util.ImMessageDeserializer;

public class ImUserTextChatMessageJsonDeserializer implements ImMessageJsonDeserializer {

	@Override
	public ImMessage deserialize(SimpleJSONObject json) {
		ImUserTextChatMessage imUserTextChatMessage = new ImUserTextChatMessage();
		// 公共部分
		ImMessageDeserializer.deserializeCommon(imUserTextChatMessage, json);
		imUserTextChatMessage.setContent(json.getString("content"));
		imUserTextChatMessage.setExtraInfo(json.optString("extraInfo", ""));
		return imUserTextChatMessage;
	}
}
