/*
 * Holds one gift event in a mic room: the sending and receiving users, the gift, the room, a point
 * value, a combo count and a creation time. Its deserializer fills every field. getType returns
 * ImMicGiftMessage, a name that differs from the class name.
 */
package tv.miroro.im.client.message.category.mic;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.user.ImUser;

public class ImMicRoomGiftMessage extends ImMessage {

    public static final String TYPE_IM_MIC_GIFT_MESSAGE = "ImMicGiftMessage";

    /**
     * Unlike the order notification, the object fields start as null, so toString prints null for
     * any field that was never set.
     */
    private ImUser fromUser;

    private ImUser toUser;

    private MicGift gift;

    private MicRoom room;

    private long point = 0L;

    /**
     * Combo starts at 1 and point and createdTime at 0 for messages built by hand; the
     * deserializer overwrites combo with whatever value the JSON holds.
     */
    private int combo = 1;

    private long createdTime = 0L;

    public ImUser getFromUser() {
        return fromUser;
    }

    public void setFromUser(ImUser fromUser) {
        this.fromUser = fromUser;
    }

    public ImUser getToUser() {
        return toUser;
    }

    public void setToUser(ImUser toUser) {
        this.toUser = toUser;
    }

    public int getCombo() {
        return combo;
    }

    public void setCombo(int combo) {
        this.combo = combo;
    }

    public MicGift getGift() {
        return gift;
    }

    public void setGift(MicGift gift) {
        this.gift = gift;
    }

    public MicRoom getRoom() {
        return room;
    }

    public void setRoom(MicRoom room) {
        this.room = room;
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

    @Override
    public String toString() {
        return "ImMicRoomGiftMessage{" +
                "fromUser=" + fromUser +
                ", toUser=" + toUser +
                ", gift=" + gift +
                ", room=" + room +
                ", point=" + point +
                ", combo=" + combo +
                ", createdTime=" + createdTime +
                '}';
    }

    @Override
    public String getType() {
        return TYPE_IM_MIC_GIFT_MESSAGE;
    }
}
