/*
 * Shared constants. The strings are type names that message classes return from getType. The
 * integers are codes for where a message comes from, kept in ImMessage.targetType.
 */
package tv.miroro.im.client.message;

/**
 * @link IM消息类型常量定义类
 */
public class ImMessageTypeConstant {

	public static final String IM_USER_UN_SUPPORT_CHAT_MESSAGE = "ImUserUnSupportChatMessage";

	public static final String TYPE_USER_TEXT_CHAT_MESSAGE = "ImUserTextChatMessage";

	public static final String TYPE_USER_IMAGE_CHAT_MESSAGE = "ImUserImageChatMessage";

	public static final String TYPE_USER_AUDIO_CHAT_MESSAGE = "ImUserAudioChatMessage";

	public static final String TYPE_USER_SHARE_CHAT_MESSAGE = "ImUserShareChatMessage"; //分享类消息

	public static final String TYPE_USER_CHAT_NOTIFY_CLEAR_MESSAGE = "ImUserChatNotifyClearMessage";

	public static final String TYPE_USER_LIVE_STATUS_MESSAGE = "ImUserLiveStatusMessage";
	
	public static final String TYPE_IM_USER_TENCENT_CHAT_MESSAGE = "ImUserTencentChatMessage";

	public static final String TYPE_IM_QQ_VERIFY_NOTIFY_MESSAGE  = "ImQqverifyNotifyMessage";

	public static final String TYPE_IM_CHAT_BARRIER_MESSAGE = "ImChatBarrierMessage";

	/**
	 * Same text as the constant declared in ImUserAssistantChatMessage, whose getType returns that
	 * copy, so both must change together.
	 */
	public static final String TYPE_IM_USER_ASSISTANT_CHAT_MESSAGE = "ImUserAssistantChatMessage";
	
	public static final String TYPE_GAMEMATE_TEXT_CHAT_MESSAGE = "ImGamemateTextChatMessage";

	public static final String TYPE_GAMEMATE_IMAGE_CHAT_MESSAGE = "ImGamemateImageChatMessage";

	public static final String TYPE_GAMEMATE_AUDIO_CHAT_MESSAGE = "ImGamemateAudioChatMessage";

	public static final String TYPE_GAMEMATE_CHAT_NOTIFY_CLEAR_MESSAGE = "ImGamemateChatNotifyClearMessage";

	public static final String TYPE_GAMEMATE_ORDER_NOTIFY_MESSAGE = "ImGamemateOrderNotifyMessage";

	public static final String TYPE_GAMEMATE_SYSTEM_NOTIFY_MESSAGE = "ImGamemateSystemNotifyMessage";
	
	/**
	 * Codes 0 to 4 are the values stored in ImMessage.targetType. Code 0 is what a new message
	 * starts with. The unsupported-message deserializer forces 1 instead.
	 */
	public static final int CHAT_TARGET_IMSELF = 0;	//自己
	
	public static final int CHAT_TARGET_PERSONAL = 1; //私聊
	
	public static final int CHAT_TARGET_GROUP = 2; //群聊
	
	public static final int CHAT_TARGET_MICROOM = 3; //微房间
	
	public static final int CHAT_TARGET_PLAY = 4; //游戏组队
}
