/*
 * Builds an ImUserImageChatMessage from the shared fields plus picture, normal and thumbnail urls
 * and a pixel size. Width and height are 0 when absent.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;
import tv.miroro.im.client.message.json.util.ImMessageDeserializer;

public class ImUserImageChatMessageJsonDeserializer implements ImMessageJsonDeserializer {

	@Override
	public ImMessage deserialize(SimpleJSONObject json) {
		ImUserImageChatMessage imUserImageChatMessage = new ImUserImageChatMessage();
		ImMessageDeserializer.deserializeCommon(imUserImageChatMessage, json);

		imUserImageChatMessage.setPicture(json.optString("picture", ""));
		// Normal and thumbnail use the one-argument optString, so their fallback is
		// SimpleJSONObject's own default rather than picture's explicit empty string.
		imUserImageChatMessage.setNormal(json.optString("normal"));
		imUserImageChatMessage.setThumbnail(json.optString("thumbnail"));
		imUserImageChatMessage.setWidth(json.optInt("width", 0));
		imUserImageChatMessage.setHeight(json.optInt("height", 0));
		return imUserImageChatMessage;
	}
}
