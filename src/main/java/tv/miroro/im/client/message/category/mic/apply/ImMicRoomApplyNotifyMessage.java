/*
 * Carries a notice about an application for a mic slot: the applying user, the apply and mic ids,
 * created and expiry times, a tip text and a point value. The deserializer mapping registers its
 * reader under this class's TYPE, the same string getType returns. Unlike the scalar fields, user
 * starts as null, so readers must check it before use.
 */
package tv.miroro.im.client.message.category.mic.apply;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.user.ImUser;

/**
 * 麦位申请通知
 */
public class ImMicRoomApplyNotifyMessage extends ImMessage {

    public static final String TYPE = "ImMicRoomApplyNotifyMessage";

    /**
     * Stays null until set. toString then prints "null" rather than failing, because string
     * concatenation converts null.
     */
    private ImUser user = null;

    private long createdTime = 0L;

    private long expiredTime = 0L;

    private long applyId = 0L;

    private long micId = 0L;

    private String tips = "";

    private long point = 0L;

    public ImUser getUser() {
        return user;
    }

    public void setUser(ImUser user) {
        this.user = user;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public long getApplyId() {
        return applyId;
    }

    public void setApplyId(long applyId) {
        this.applyId = applyId;
    }

    public long getMicId() {
        return micId;
    }

    public void setMicId(long micId) {
        this.micId = micId;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        // The user prints through ImUser.toString, which leaves out signature, fansCount and
        // professional.
        return "ImMicRoomApplyNotifyMessage{" + "user=" + user + ", createdTime=" + createdTime + ", expiredTime=" + expiredTime + ", applyId=" + applyId + ", micId=" + micId + ", tips=" + tips + ", point=" + point + "} " + super.toString();
    }
}
