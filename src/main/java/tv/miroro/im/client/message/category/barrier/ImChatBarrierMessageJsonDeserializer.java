/*
 * Builds an ImChatBarrierMessage from JSON. It reads chat type, target key, content, created time
 * and code, each with a default. The sender is read through ImUserDeserializer.
 */
package tv.miroro.im.client.message.category.barrier;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;
import tv.miroro.im.client.message.json.util.ImUserDeserializer;

public class ImChatBarrierMessageJsonDeserializer implements ImMessageJsonDeserializer {

	@Override
	public ImMessage deserialize(SimpleJSONObject json) {
		ImChatBarrierMessage imChatBarrierMessage = new ImChatBarrierMessage();
		int chatType = json.optInt("chatType", 0);
		String targetKey = json.optString("targetKey", "-1");
		String content = json.optString("content", "");
		long createdTime = json.optLong("createdTime", 0L);
		imChatBarrierMessage.setChatType(chatType);
		imChatBarrierMessage.setTargetKey(targetKey);
		imChatBarrierMessage.setContent(content);
		imChatBarrierMessage.setCreatedTime(createdTime);
		// The code is 900 when the JSON has none.
		imChatBarrierMessage.setCode(json.optInt("code", 900));
		// The id does not come from the JSON: it is the current time in milliseconds negated, so
		// 123456 becomes -123456 and the id is always negative.
		imChatBarrierMessage.setId(System.currentTimeMillis() * -1);
		// Unlike the other fields, user is read with getJSONObject rather than an opt call.
		imChatBarrierMessage.setUser(ImUserDeserializer.deserialize(json.getJSONObject("user")));
		return imChatBarrierMessage;
	}
}
