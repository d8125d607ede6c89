/*
 * Holds the profile and presence data of one user as ImUserDeserializer reads it: the id, display
 * fields, fan count, online flag, room id and a professional flag. Every field has a non-null
 * default. uid -1 stands for an id that was not given, since ImUserDeserializer also uses -1 for a
 * missing uid.
 */
package tv.miroro.im.client.user;

/**
 * @link IM用户模型
 */
public class ImUser {

    private long uid = -1;

    private String nickname = "";

    private String avatar = "";

    private String gender = "";

    private String signature = "";

    private int fansCount = 0;

    private boolean online = false;

    /**
     * Read as a long by ImUserDeserializer, and 0 when absent.
     */
    private long roomId = 0L;

    /**
     * 认证用户
     */
    private boolean professional = false;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public boolean isProfessional() {
        return professional;
    }

    public void setProfessional(boolean professional) {
        this.professional = professional;
    }

    @Override
    public String toString() {
        // signature, fansCount and professional are left out, so two users that print the same may
        // still differ in those fields.
        return "ImUser{uid=" + uid + ", nickname='" + nickname + '\'' + ", avatar='" + avatar + '\''
                + ", gender='" + gender + '\'' + ", online=" + online + ", roomId=" + roomId + '}';
    }
}
