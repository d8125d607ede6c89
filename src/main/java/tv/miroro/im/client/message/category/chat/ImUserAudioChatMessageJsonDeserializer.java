/*
 * Builds an ImUserAudioChatMessage. Common fields are filled first. Duration and url are then read
 * with the strict getInt and getString, while extraInfo falls back to an empty string.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;
import tv.miroro.im.client.message.json.util.ImMessageDeserializer;

public class ImUserAudioChatMessageJsonDeserializer implements ImMessageJsonDeserializer {

	@Override
	public ImMessage deserialize(SimpleJSONObject json) {
		ImUserAudioChatMessage imUserAudioChatMessage = new ImUserAudioChatMessage();

		ImMessageDeserializer.deserializeCommon(imUserAudioChatMessage, json);

		imUserAudioChatMessage.setDuration(json.getInt("duration"));
		imUserAudioChatMessage.setUrl(json.getString("url"));
		imUserAudioChatMessage.setExtraInfo(json.optString("extraInfo", ""));
		return imUserAudioChatMessage;
	}
}
