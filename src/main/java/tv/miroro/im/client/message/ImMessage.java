/*
 * Abstract base shared by every IM message. It holds the client id, a tip text for unsupported
 * content, local extra info and the code for where the message comes from. Each subclass reports
 * its own type name through getType. Defaults are empty strings and CHAT_TARGET_IMSELF.
 */
package tv.miroro.im.client.message;

/**
 * @link IM消息基类
 */
public abstract class ImMessage {
	private String imClientId = "";

	private String unSupportTips = "";

	private String extraInfo = "";  // 本地
	
	private int targetType = ImMessageTypeConstant.CHAT_TARGET_IMSELF; //本地，消息来源，自己或好友
	
	public String getImClientId() {
		return imClientId;
	}

	public void setImClientId(String imClientId) {
		this.imClientId = imClientId;
	}

	public String getUnSupportTips() {
		return unSupportTips;
	}

	public void setUnSupportTips(String unSupportTips) {
		this.unSupportTips = unSupportTips;
	}

	public int getTargetType() {
		return targetType;
	}

	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		// Null is stored as an empty string, so getExtraInfo never returns null.
		this.extraInfo = extraInfo != null ? extraInfo : "";;
	}

	public abstract String getType();

	@Override
	public String toString() {
		return "ImMessage [imClientId=" + imClientId + ", unSupportTips=" + unSupportTips + ", extraInfo=" + extraInfo
				+ ", targetType=" + targetType + "]";
	}
}
