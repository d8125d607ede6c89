/*
 * Holds one chat line from a mic room: its sender, room, text, creation time, point value, action
 * code, and an optional target user and key. Its JSON deserializer fills it through the setters,
 * and getType reports a fixed type string.
 */
package tv.miroro.im.client.message.category.mic.content;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.medal.Medal;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.mic.MicRoom;
import tv.miroro.im.client.user.ImUser;

/**
 * 麦位聊天室聊天消息
 *
 */
public class ImMicRoomContentMessage extends ImMessage {

    /**
     * 系统消息
     */
    public static final int ACTION_SYSTEM = 0;

    /**
     * 切换游戏
     */
    public static final int ACTION_CHANGE_GAME = 1;

    public static final int ACTION_QQ = 2;

    /**
     * 聊天
     */
    public static final int ACTION_CHAT = 3;

    /**
     * 踢人
     */
    public static final int ACTION_KICKOUT = 4;

    /**
     * 点赞
     */
    public static final int ACTION_LIKE = 8;


    /**
     * 评论
     */
    public static final int ACTION_COMMENT = 9;

    /**
     * ImMicRoomContentMessage message type
     */
    public static final String TYPE_IM_MIC_ROOM_CONTENT_MESSAGE = "ImMicRoomContentMessage";

    /**
     * 勋章list
     */
    private List<Medal> medalList = new ArrayList<Medal>();

    /**
     * 用户信息
     */
    private ImUser user;

    /**
     * 房间信息
     */
    private MicRoom room;

    /**
     * 聊天消息文字内容
     */
    private String content = "";

    /**
     * 创建时间
     */
    private long createdTime = 0L;

    /**
     * 点数
     */
    private long point = 0L;

    /**
     * 动作
     */
    private int action = 3;

    /**
     * 目标用户
     */
    private ImUser toUser;

    /**
     * Defaults to an empty string rather than null, matching the deserializer's fallback, so
     * toString and callers see an empty string when the key is absent.
     */
    private String targetKey = "";

    public ImMicRoomContentMessage() {
        super();
    }

    public MicRoom getRoom() {
        return room;
    }

    public void setRoom(MicRoom room) {
        this.room = room;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    /**
     * Action starts at 3, the ACTION_CHAT value, which is also the deserializer's fallback when
     * the JSON has no action.
     */
    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /**
     * Returns the held list itself, which starts empty. setMedalList replaces the reference, so
     * passing null makes this getter return null.
     */
    public List<Medal> getMedalList() {
        return medalList;
    }

    public void setMedalList(List<Medal> medalList) {
        this.medalList = medalList;
    }

    public ImUser getUser() {
        return user;
    }

    public void setUser(ImUser user) {
        this.user = user;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    /**
     * Stays null unless the JSON carried a toUser object, because the deserializer calls setToUser
     * only in that case.
     */
    public ImUser getToUser() {
        return toUser;
    }

    public void setToUser(ImUser toUser) {
        this.toUser = toUser;
    }

    @Override
    public String toString() {
        return "ImMicRoomContentMessage{" +
                "medalList=" + medalList +
                ", user=" + user +
                ", room=" + room +
                ", content='" + content + '\'' +
                ", createdTime=" + createdTime +
                ", point=" + point +
                ", action=" + action +
                ", toUser=" + toUser +
                ", targetKey=" + targetKey +
                "}";
    }

    /**
     * Always returns TYPE_IM_MIC_ROOM_CONTENT_MESSAGE, whatever the fields hold.
     */
    @Override
    public String getType() {
        return TYPE_IM_MIC_ROOM_CONTENT_MESSAGE;
    }
}
