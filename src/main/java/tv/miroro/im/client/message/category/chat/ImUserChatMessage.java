/*
 * Abstract base for user chat messages. It adds to ImMessage a message id, the sender, the
 * receiving uid, a new flag, a timestamp, a relation code and a settings code. Deserializers fill
 * these through deserializeCommon or direct setters. Since id and toUid start at -1 and user at an
 * empty ImUser, reads before filling never meet a null sender.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.user.ImUser;

/**
 * @link 用户会话消息基类
 */
public abstract class ImUserChatMessage extends ImMessage {

    // id
    private long id = -1;

    // 发送方
    private ImUser user = new ImUser();

    // 发送对象
    private long toUid = -1;

	private boolean isNew = false;
	
	// 消息时间戳
	private long createdTime = 0L;

	/**
	 * Holds a RELATION_ code from ImUserChatMessageConstant. The default 0 equals
	 * RELATION_STRANGER, not RELATION_UNSET.
	 */
	private int relation = 0;

	/**
	 * Holds a SETTINGS_ code. The default 0 equals SETTINGS_NORMAL, not SETTINGS_UNSET.
	 */
	private int settings = 0;

	public long getId() {
		return id;
	}

	/**
	 * Barrier messages set this to the negated current time, so a negative id need not come from
	 * the server.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public long getToUid() {
		return toUid;
	}

	public void setToUid(long toUid) {
		this.toUid = toUid;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public ImUser getUser() {
		return user;
	}

	public void setUser(ImUser user) {
		this.user = user;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public int getSettings() {
		return settings;
	}

	public void setSettings(int settings) {
		this.settings = settings;
	}

	@Override
	public String toString() {
		return "ImUserChatMessage{" +
				"id=" + id +
				", user=" + user +
				", toUid=" + toUid +
				", isNew=" + isNew +
				", createdTime=" + createdTime +
				", relation=" + relation +
				", settings=" + settings +
				"} " + super.toString();
	}
}
