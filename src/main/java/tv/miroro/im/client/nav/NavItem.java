/*
 * Serializable bean for one navigable item: display and target fields, mic-live extras, and
 * anti-addiction and level values. It also holds a nested Meta with room, live and PK details,
 * which in turn holds a PkChannelInfo. Getters and setters read and write fields directly without
 * validation; only eight string setters (name, cover, desc, targetKey, creator, gender, avatar,
 * gameName) replace null with "". Nested objects and the tag list are handed out by reference, so
 * changes made through a getter alter the item, and each class's toString builds a log string from
 * its fields.
 */
package tv.miroro.im.client.nav;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavItem implements Serializable {
    /**
     * Fixed stream identifier; changing it makes data serialized with the old value fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -8728158735215934173L;
    /**
     * Defaults to -1, a value that none of the NavItemType constants uses.
     */
    private int type = -1;
    /**
     * Starts as "" and setName maps null to "", so this stays non-null unless it is written
     * without the setter.
     */
    private String name = "";
    private String cover = "";
    private String desc = "";
    private String targetKey = "";
    /**
     * Starts as "", but setMetaTargetKey stores null as given, so getMetaTargetKey can return
     * null.
     */
    private String metaTargetKey = "";

    /**
     * Defaults to 1, the value of NavItemDisplayStyle.INVITATION_MIC.
     */
    private int style = 1;
    /**
     * An int here, whereas Meta.onlineCount is a long.
     */
    private int onlineCount = 0;
    private String creator = "";
    private String gender = "";
    private String avatar = "";
    private String gameName = "";
    /**
     * Starts as "", but setSs keeps null.
     */
    private String ss = "";
    /**
     * No default, so it is null until set, and toString prints it as null.
     */
    private String fromSource;
    // mic live special
    private String micSignature;
    /**
     * Starts as an empty ArrayList. getMicTagList hands out this same list and setMicTagList
     * stores the caller's list, so both sides share it. Serializing fails with
     * NotSerializableException if the stored list implementation is not serializable.
     */
    private List<MicTag> micTagList = new ArrayList<>();
    /**
     * Starts as "", but setMicGameId keeps null.
     */
    private String micGameId = "";

    /**
     * An int, while Meta.roomId is a long, so a meta room id above Integer.MAX_VALUE cannot be
     * copied here unchanged.
     */
    private int roomId;
    private String creatorAvatar;
    private String creatorNickname;
    private String mc;

    /**
     * The two ints start at 0 and addictionMessage starts null; none of their setters checks its
     * argument.
     */
    private int addictionOperation;
    private String addictionMessage;
    private int currentLevel;

    /**
     * Non-null at construction, but setMeta accepts null, after which getMeta returns null and
     * toString prints meta=null.
     */
    private Meta meta = new Meta();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Null becomes "", the same rule that the other seven guarded string setters follow.
        this.name = name==null? "":name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover==null? "":cover;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey==null? "":targetKey;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator==null? "":creator;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender==null? "":gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar==null? "":avatar;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName==null? "":gameName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc==null? "":desc;
    }

    public String getMetaTargetKey() {
        return metaTargetKey;
    }

    public void setMetaTargetKey(String metaTargetKey) {
        // Unlike setTargetKey, this setter has no null-to-"" conversion.
        this.metaTargetKey = metaTargetKey;
    }

    public String getSs() {
        return ss;
    }

    public void setSs(String ss) {
        this.ss = ss;
    }

    public String getFromSource() {
        return fromSource;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getCreatorAvatar() {
        return creatorAvatar;
    }

    public void setCreatorAvatar(String creatorAvatar) {
        this.creatorAvatar = creatorAvatar;
    }

    public String getCreatorNickname() {
        return creatorNickname;
    }

    public void setCreatorNickname(String creatorNickname) {
        this.creatorNickname = creatorNickname;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getMc() {
        return mc;
    }

    public void setMc(String mc) {
        this.mc = mc;
    }

    public String getMicSignature() {
        return micSignature;
    }

    public void setMicSignature(String signature) {
        this.micSignature = signature;
    }

    public List<MicTag> getMicTagList() {
        // Returns the stored list itself, so adding or removing tags through it changes this item.
        return micTagList;
    }

    public void setMicTagList(List<MicTag> micTagList) {
        // Stores the given reference; a null argument leaves the item with no list, and
        // getMicTagList then returns null.
        this.micTagList = micTagList;
    }

    public String getMicGameId() {
        return micGameId;
    }

    public void setMicGameId(String micGameId) {
        this.micGameId = micGameId;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public String getAddictionMessage() {
        return addictionMessage;
    }

    public void setAddictionMessage(String addictionMessage) {
        this.addictionMessage = addictionMessage;
    }

    public int getAddictionOperation() {
        return addictionOperation;
    }

    public void setAddictionOperation(int addictionOperation) {
        this.addictionOperation = addictionOperation;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    @Override
    public String toString() {
        return "NavItem{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", roomId=" + roomId +
                ", cover='" + cover + '\'' +
                ", desc='" + desc + '\'' +
                ", targetKey='" + targetKey + '\'' +
                ", metaTargetKey='" + metaTargetKey + '\'' +
                ", style=" + style +
                ", onlineCount=" + onlineCount +
                ", creator='" + creator + '\'' +
                ", gender='" + gender + '\'' +
                ", avatar='" + avatar + '\'' +
                ", gameName='" + gameName + '\'' +
                ", ss='" + ss + '\'' +
                ", fromSource='" + fromSource + '\'' +
                ", creatorAvatar='" + creatorAvatar + '\'' +
                ", creatorNickname='" + creatorNickname + '\'' +
                ", mc='" + mc + '\'' +
                ",micSignature=" +micSignature + '\'' +
                ",micTagList=" +micTagList +
                ",meta=" +meta +
                ",micGameId=" +micGameId +
                ",addictionMessage=" +addictionMessage +
                ",addictionOperation=" +addictionOperation +
                ",micTagList=" + micTagList + '\'' +
                ",micGameId=" +micGameId + '\'' +
                ",addictionMessage=" +addictionMessage + '\'' +
                ",addictionOperation=" +addictionOperation + '\'' +
                ",currentLevel=" +currentLevel+
                '}';
    }

    /**
     * Serializable tag with an id that defaults to -1, and a name and color that default to "";
     * its setters store null as given.
     */
    public static class MicTag implements Serializable {
        private static final long serialVersionUID = 7424042070976118782L;
        private int id = -1;
        private String name = "";
        private String color = "";

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            // No null guard, so getName can return null even though the default is "".
            this.name = name;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        @Override
        public String toString() {
            return "{" +
                    "id=" + id +",name=" + name +",color=" + color +
                    '}';
        }
    }

    /**
     * Static nested class holding no reference to a NavItem, so a Meta can be serialized on its
     * own. code and roomName start as "", keyInfo starts as a new PkChannelInfo, other reference
     * fields start null and numeric fields start at 0. None of its setters checks its argument.
     */
    public static class Meta implements Serializable{
        private static final long serialVersionUID = -3345172903654591241L;
        private String code = "";
        /**
         * A long here, unlike NavItem.roomId, which is an int.
         */
        private long roomId;
        private String roomName= "";

        private int categoryId;
        private int mode;
        /**
         * A long that is 0 until set.
         */
        private long uid;
        private int state;
        private int silent;
        private int musicId;
        private int countdown;

        private int liveStatusId;
        /**
         * These strings have no default and stay null until set; unlike NavItem.setGender,
         * setGender here keeps null.
         */
        private String nickname;
        private String avatar;
        private String liveType;
        private int videoType;
        private int pkId;
        private int pkStyle;

        private String message;
        private String signature;
        private String gender;
        /**
         * Both counts are long here, while NavItem.onlineCount is an int.
         */
        private long subscriberCount;
        private long onlineCount;
        private String gameName;
        /**
         * Never null by default; if it is set to null, toString prints "null" for it.
         */
        private PkChannelInfo keyInfo = new PkChannelInfo();
        /**
         * Kept as a raw string; nothing here parses it.
         */
        private String expiredTime;
        private int maxPKDuration;

        public PkChannelInfo getKeyInfo() {
            // Returns the stored instance, so setting key or channel on it changes this Meta.
            return keyInfo;
        }

        public void setKeyInfo(PkChannelInfo keyInfo) {
            this.keyInfo = keyInfo;
        }

        public String getExpiredTime() {
            return expiredTime;
        }

        public void setExpiredTime(String expiredTime) {
            this.expiredTime = expiredTime;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public long getRoomId() {
            return roomId;
        }

        public void setRoomId(long roomId) {
            this.roomId = roomId;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getMusicId() {
            return musicId;
        }

        public void setMusicId(int musicId) {
            this.musicId = musicId;
        }

        public int getSilent() {
            return silent;
        }

        public void setSilent(int silent) {
            this.silent = silent;
        }

        public int getCountdown() {
            return countdown;
        }

        public void setCountdown(int countdown) {
            this.countdown = countdown;
        }

        public int getLiveStatusId() {
            return liveStatusId;
        }

        public void setLiveStatusId(int liveStatusId) {
            this.liveStatusId = liveStatusId;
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

        public String getLiveType() {
            return liveType;
        }

        public void setLiveType(String liveType) {
            this.liveType = liveType;
        }

        public int getVideoType() {
            return videoType;
        }

        public void setVideoType(int videoType) {
            this.videoType = videoType;
        }

        public int getPkId() {
            return pkId;
        }

        public void setPkId(int pkId) {
            this.pkId = pkId;
        }

        public int getPkStyle() {
            return pkStyle;
        }

        public void setPkStyle(int pkStyle) {
            this.pkStyle = pkStyle;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public long getSubscriberCount() {
            return subscriberCount;
        }

        public void setSubscriberCount(long subscriberCount) {
            this.subscriberCount = subscriberCount;
        }

        public long getOnlineCount() {
            return onlineCount;
        }

        public void setOnlineCount(long onlineCount) {
            this.onlineCount = onlineCount;
        }

        public String getGameName() {
            return gameName;
        }

        public void setGameName(String gameName) {
            this.gameName = gameName;
        }

        public void setMaxPKDuration(int maxPKDuration) {
            this.maxPKDuration = maxPKDuration;
        }

        public int getMaxPKDuration() {
            return maxPKDuration;
        }

        @Override
        public String toString() {
            return "{" +
                    "code=" + code +
                    ",roomId=" + roomId +
                    ",roomName=" + roomName +
                    ",categoryId=" + categoryId +
                    ",mode=" + mode +
                    ",uid=" + uid +
                    ",state=" + state +
                    ",silent=" + silent +
                    ",musicId=" + musicId +
                    ",countdown=" + countdown +
                    ",liveStatusId=" + liveStatusId +
                    ",nickname=" + nickname +
                    ",avatar=" + avatar +
                    ",liveType=" + liveType +
                    ",videoType=" + videoType +
                    ",pkId=" + pkId +
                    ",pkStyle=" + pkStyle +
                    ",maxPKDuration=" + maxPKDuration +
                    ",message=" + message +
                    ",signature=" + signature +
                    ",gender=" + gender +
                    ",subscriberCount=" + subscriberCount +
                    ",onlineCount=" + onlineCount +
                    ",gameName=" + gameName +
                    ",keyInfo=" +keyInfo +
                    ",expiredTime=" +expiredTime+
                    '}';
        }

        /**
         * Both fields start null; being static, it serializes without an enclosing Meta.
         */
        public static class PkChannelInfo implements java.io.Serializable {
            private static final long serialVersionUID = -1173236384849133094L;
            private String key;// pk频道的key
            private String channel;// pk频道id
            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getChannel() {
                return channel;
            }

            public void setChannel(String channel) {
                this.channel = channel;
            }

            @Override
            public String toString() {
                return "{"+
                        "key="+key +
                        ",channel="+channel+
                        "}";
            }
        }
    }
}
