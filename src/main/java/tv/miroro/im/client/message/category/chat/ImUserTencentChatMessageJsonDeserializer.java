/*
 * Builds its chat message from the shared fields, then a sender object under "from", an optional
 * medal list and a navItem object. Each part is handed to its own deserializer.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.json.SimpleJSONArray;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;
import tv.miroro.im.client.message.json.util.ImMedalDeserializer;
import tv.miroro.im.client.message.json.util.ImMessageDeserializer;
import tv.miroro.im.client.message.json.util.ImUserDeserializer;
import tv.miroro.im.client.message.json.util.NavItemDeserializer;

public class ImUserTencentChatMessageJsonDeserializer implements ImMessageJsonDeserializer {

	@Override
	public ImMessage deserialize(SimpleJSONObject json) {
		ImUserTencentChatMessage imUserTencentChatMessage = new ImUserTencentChatMessage();
		// 公共部分
		ImMessageDeserializer.deserializeCommon(imUserTencentChatMessage, json);
		// 个性化部分
		imUserTencentChatMessage.setFrom(ImUserDeserializer.deserialize(json.getJSONObject("from")));

		// The medal list is optional: when absent, setMedalList is not called.
		SimpleJSONArray medalArray = json.optJSONArray("medalList");
		if (medalArray != null) {
			imUserTencentChatMessage.setMedalList(ImMedalDeserializer.deserialize(medalArray));
		}
		// Unlike medalList, navItem is read with getJSONObject and passed on without a null check.
		imUserTencentChatMessage.setNavItem(NavItemDeserializer.deserialize(json.getJSONObject("navItem")));
		return imUserTencentChatMessage;
	}
}
