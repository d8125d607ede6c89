/*
 * Builds an ImUserShareChatMessage from the shared fields, then extraInfo (default empty), then
 * the navItem object passed to NavItemDeserializer.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;
import tv.miroro.im.client.message.json.util.ImMessageDeserializer;
import tv.miroro.im.client.message.json.util.NavItemDeserializer;

public class ImUserShareChatMessageJsonDeserializer implements ImMessageJsonDeserializer {

	@Override
	public ImMessage deserialize(SimpleJSONObject json) {
		ImUserShareChatMessage imUserShareChatMessage = new ImUserShareChatMessage();
		// 公共部分
		ImMessageDeserializer.deserializeCommon(imUserShareChatMessage, json);
		imUserShareChatMessage.setExtraInfo(json.optString("extraInfo", ""));
		// 分享部分
		SimpleJSONObject share = json.getJSONObject("navItem");
		// setNavItem is called only when a navItem object was found; otherwise the message keeps
		// the NavItem it was created with.
		if (share != null) {
			imUserShareChatMessage.setNavItem(NavItemDeserializer.deserialize(share));
		}
		return imUserShareChatMessage;
	}
}
