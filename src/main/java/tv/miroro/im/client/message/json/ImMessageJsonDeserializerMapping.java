/*
 * Maps the type string of an incoming JSON message to the reader that builds its ImMessage. A
 * static block fills one shared HashMap once, when the class loads. Each reader is a single
 * instance reused for every message of its type, so a reader must not keep per-message state.
 * getDeserializer looks the type up. For an unknown type from a private chat it falls back to the
 * unsupported-chat reader, and other unknown types give null, which callers must handle. The map
 * is never written after class initialisation, so later reads from any thread see the full map.
 */
package tv.miroro.im.client.message.json;

import java.util.HashMap;

import tv.miroro.im.client.message.ImMessageTypeConstant;
import tv.miroro.im.client.message.category.barrier.ImChatBarrierMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.ImUserAssistantChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.ImUserTencentChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.ImUserUnSupportChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.notify.ImQqverifyNotifyMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.notify.ImUserChatNotifyClearMessageJsonDeserializer;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateAudioChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateImageChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateTextChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.gamemate.notify.ImGamamateChatNotifyClearMessageJsonDeserializer;
import tv.miroro.im.client.message.category.gamemate.notify.ImGamemateSystemNotifyMessageJsonDeserializer;
import tv.miroro.im.client.message.category.gamemate.order.ImGamemateOrderNotifyMessageJsonDeserializer;
import tv.miroro.im.client.message.category.heartbeat.ImClientHeartbeatMessage;
import tv.miroro.im.client.message.category.heartbeat.ImClientHeartbeatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.login.ImLoginReplyMessage;
import tv.miroro.im.client.message.category.login.ImLoginReplyMessageJsonDeserializer;
import tv.miroro.im.client.message.category.login.ImLogoutMessage;
import tv.miroro.im.client.message.category.login.ImLogoutMessageJsonDeserializer;
import tv.miroro.im.client.message.category.mic.ImMicRoomGiftMessage;
import tv.miroro.im.client.message.category.mic.ImMicRoomGiftMessageJsonDeserializer;
import tv.miroro.im.client.message.category.mic.apply.ImMicRoomApplyNotifyMessage;
import tv.miroro.im.client.message.category.mic.apply.ImMicRoomApplyNotifyMessageJsonDeserializer;
import tv.miroro.im.client.message.category.mic.content.ImMicRoomContentMessage;
import tv.miroro.im.client.message.category.mic.content.ImMicRoomContentMessageJsonDeserializer;
import tv.miroro.im.client.message.category.user.ImUserLiveStatusMessageJsonDeserializer;

/**
 * 消息类型（JSON 的 type）到反序列化实现的映射
 */
public final class ImMessageJsonDeserializerMapping {

    /**
     * Filled only in the static block. A put with a key already present would replace the earlier
     * reader, so every registered type string must be distinct.
     */
    private static final HashMap<String, ImMessageJsonDeserializer> deserializersByType = new HashMap<>();

    /**
     * Kept in a field as well as in the map, so getDeserializer can return it for unknown types
     * without a second lookup.
     */
    private static final ImMessageJsonDeserializer UN_SUPPORT = new ImUserUnSupportChatMessageJsonDeserializer();

    static {
        // The unsupported-chat type is also registered by name, so a message sent with that type
        // uses the same reader as the fallback.
        deserializersByType.put(ImMessageTypeConstant.IM_USER_UN_SUPPORT_CHAT_MESSAGE, UN_SUPPORT);
        deserializersByType.put(ImMessageTypeConstant.TYPE_USER_TEXT_CHAT_MESSAGE, new ImUserTextChatMessageJsonDeserializer());
        deserializersByType.put(ImMessageTypeConstant.TYPE_USER_IMAGE_CHAT_MESSAGE, new ImUserImageChatMessageJsonDeserializer());
        deserializersByType.put(ImMessageTypeConstant.TYPE_USER_AUDIO_CHAT_MESSAGE, new ImUserAudioChatMessageJsonDeserializer());
        deserializersByType.put(ImMessageTypeConstant.TYPE_USER_SHARE_CHAT_MESSAGE, new ImUserShareChatMessageJsonDeserializer());
        deserializersByType.put(ImMessageTypeConstant.TYPE_USER_CHAT_NOTIFY_CLEAR_MESSAGE, new ImUserChatNotifyClearMessageJsonDeserializer());
        deserializersByType.put(ImMessageTypeConstant.TYPE_USER_LIVE_STATUS_MESSAGE, new ImUserLiveStatusMessageJsonDeserializer());
        deserializersByType.put(ImMessageTypeConstant.TYPE_IM_USER_TENCENT_CHAT_MESSAGE, new ImUserTencentChatMessageJsonDeserializer());
        deserializersByType.put(ImMessageTypeConstant.TYPE_IM_QQ_VERIFY_NOTIFY_MESSAGE, new ImQqverifyNotifyMessageJsonDeserializer());
        deserializersByType.put(ImMessageTypeConstant.TYPE_IM_CHAT_BARRIER_MESSAGE, new ImChatBarrierMessageJsonDeserializer());
        deserializersByType.put(ImMessageTypeConstant.TYPE_IM_USER_ASSISTANT_CHAT_MESSAGE, new ImUserAssistantChatMessageJsonDeserializer());
        deserializersByType.put(ImMessageTypeConstant.TYPE_GAMEMATE_TEXT_CHAT_MESSAGE, new ImGamemateTextChatMessageJsonDeserializer());
        deserializersByType.put(ImMessageTypeConstant.TYPE_GAMEMATE_IMAGE_CHAT_MESSAGE, new ImGamemateImageChatMessageJsonDeserializer());
        deserializersByType.put(ImMessageTypeConstant.TYPE_GAMEMATE_AUDIO_CHAT_MESSAGE, new ImGamemateAudioChatMessageJsonDeserializer());
        deserializersByType.put(ImMessageTypeConstant.TYPE_GAMEMATE_CHAT_NOTIFY_CLEAR_MESSAGE, new ImGamamateChatNotifyClearMessageJsonDeserializer());
        deserializersByType.put(ImMessageTypeConstant.TYPE_GAMEMATE_ORDER_NOTIFY_MESSAGE, new ImGamemateOrderNotifyMessageJsonDeserializer());
        deserializersByType.put(ImMessageTypeConstant.TYPE_GAMEMATE_SYSTEM_NOTIFY_MESSAGE, new ImGamemateSystemNotifyMessageJsonDeserializer());
        // From here on the keys are the message classes' own constants. Changing TYPE in
        // ImLoginReplyMessage or ImLogoutMessage, or the similar constants in the other classes,
        // changes which incoming type string reaches each reader.
        deserializersByType.put(ImLoginReplyMessage.TYPE, new ImLoginReplyMessageJsonDeserializer());
        deserializersByType.put(ImLogoutMessage.TYPE, new ImLogoutMessageJsonDeserializer());
        // The heartbeat key is the constant on ImClientHeartbeatMessage, so heartbeats are read
        // through the same lookup as chat messages.
        deserializersByType.put(ImClientHeartbeatMessage.TYPE_IM_CLIENT_HEARTBEAT_MESSAGE, new ImClientHeartbeatMessageJsonDeserializer());
        deserializersByType.put(ImMicRoomGiftMessage.TYPE_IM_MIC_GIFT_MESSAGE, new ImMicRoomGiftMessageJsonDeserializer());
        deserializersByType.put(ImMicRoomContentMessage.TYPE_IM_MIC_ROOM_CONTENT_MESSAGE, new ImMicRoomContentMessageJsonDeserializer());
        // ImMicRoomApplyNotifyMessage.TYPE is also what its getType returns, so for this class the
        // type read in matches the type reported.
        deserializersByType.put(ImMicRoomApplyNotifyMessage.TYPE, new ImMicRoomApplyNotifyMessageJsonDeserializer());
    }

    /**
     * A type this client does not know is read as an unsupported chat message (its unSupportTips
     * shown as text) when it comes from a private chat; otherwise null.
     */
    public static ImMessageJsonDeserializer getDeserializer(String type, int targetType) {
        // A null type and an unregistered type both give null here, because HashMap accepts a null
        // key and simply finds no entry for it.
        ImMessageJsonDeserializer deserializer = deserializersByType.get(type);
        // An unknown type with targetType equal to CHAT_TARGET_PERSONAL returns UN_SUPPORT, and
        // the same type with any other target returns null. A registered type returns its own
        // reader whatever the target.
        if (deserializer == null && targetType == ImMessageTypeConstant.CHAT_TARGET_PERSONAL) {
            return UN_SUPPORT;
        }
        return deserializer;
    }
}
