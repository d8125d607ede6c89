/*
 * Builds a NavItem from JSON in three steps: the flat fields, then the micTagList array into
 * MicTag entries, then the optional meta object with its nested keyInfo. Most flat fields default
 * to the value a fresh NavItem already holds, but some use fixed literals instead, so what a
 * missing key gives depends on the field. The tag, meta and keyInfo steps write into objects
 * obtained from the item's getters, so those getters must return the item's own objects for the
 * values to stay on the item.
 */
package tv.miroro.im.client.message.json.util;

import tv.miroro.im.client.json.SimpleJSONArray;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.nav.NavItem;

/**
 * NavItem JSON (share, Tencent and system messages); missing keys keep the NavItem defaults.
 */
public final class NavItemDeserializer {

    public static NavItem deserialize(SimpleJSONObject json) {
        NavItem item = new NavItem();
        item.setType(json.optInt("type", item.getType()));
        item.setName(json.optString("name", item.getName()));
        item.setCover(json.optString("cover", item.getCover()));
        item.setDesc(json.optString("desc", item.getDesc()));
        item.setTargetKey(json.optString("targetKey", item.getTargetKey()));
        item.setMetaTargetKey(json.optString("metaTargetKey", item.getMetaTargetKey()));
        item.setStyle(json.optInt("style", item.getStyle()));
        item.setOnlineCount(json.optInt("onlineCount", item.getOnlineCount()));
        item.setCreator(json.optString("creator", item.getCreator()));
        item.setGender(json.optString("gender", item.getGender()));
        item.setAvatar(json.optString("avatar", item.getAvatar()));
        item.setGameName(json.optString("gameName", item.getGameName()));
        item.setSs(json.optString("ss", item.getSs()));
        // Unlike the fields above, fromSource, micSignature, creatorAvatar, creatorNickname and mc
        // use a literal empty string when the key is missing, not the NavItem's own default.
        item.setFromSource(json.optString("fromSource", ""));
        item.setMicSignature(json.optString("micSignature", ""));
        item.setMicGameId(json.optString("micGameId", item.getMicGameId()));
        // roomId is read as an int here, while meta.roomId below is read as a long.
        item.setRoomId(json.optInt("roomId", item.getRoomId()));
        item.setCreatorAvatar(json.optString("creatorAvatar", ""));
        item.setCreatorNickname(json.optString("creatorNickname", ""));
        item.setMc(json.optString("mc", ""));
        item.setAddictionOperation(json.optInt("addictionOperation", 0));
        item.setAddictionMessage(json.optString("addictionMessage", ""));
        item.setCurrentLevel(json.optInt("currentLevel", 0));

        // Tags are appended, in array order, to the list the item already holds. An absent
        // micTagList leaves that list as the new NavItem created it.
        SimpleJSONArray tags = json.optJSONArray("micTagList");
        if (tags != null) {
            for (int i = 0; i < tags.length(); i++) {
                SimpleJSONObject tagJson = tags.getJSONObject(i);
                NavItem.MicTag tag = new NavItem.MicTag();
                // A tag without an id gets -1, and a missing name or colour becomes an empty
                // string.
                tag.setId(tagJson.optInt("id", -1));
                tag.setName(tagJson.optString("name", ""));
                tag.setColor(tagJson.optString("color", ""));
                item.getMicTagList().add(tag);
            }
        }

        SimpleJSONObject metaJson = json.optJSONObject("meta");
        // Without a meta object, item.getMeta() keeps what a fresh NavItem holds. With one, only
        // code and roomName fall back to those existing values, and every other meta field falls
        // back to a fixed zero or empty string.
        if (metaJson != null) {
            NavItem.Meta meta = item.getMeta();
            meta.setCode(metaJson.optString("code", meta.getCode()));
            meta.setRoomId(metaJson.optLong("roomId", 0L));
            meta.setRoomName(metaJson.optString("roomName", meta.getRoomName()));
            meta.setCategoryId(metaJson.optInt("categoryId", 0));
            meta.setMode(metaJson.optInt("mode", 0));
            meta.setUid(metaJson.optLong("uid", 0L));
            meta.setState(metaJson.optInt("state", 0));
            meta.setSilent(metaJson.optInt("silent", 0));
            meta.setMusicId(metaJson.optInt("musicId", 0));
            meta.setCountdown(metaJson.optInt("countdown", 0));
            meta.setLiveStatusId(metaJson.optInt("liveStatusId", 0));
            meta.setNickname(metaJson.optString("nickname", ""));
            meta.setAvatar(metaJson.optString("avatar", ""));
            meta.setLiveType(metaJson.optString("liveType", ""));
            meta.setVideoType(metaJson.optInt("videoType", 0));
            meta.setPkId(metaJson.optInt("pkId", 0));
            meta.setPkStyle(metaJson.optInt("pkStyle", 0));
            meta.setMessage(metaJson.optString("message", ""));
            meta.setSignature(metaJson.optString("signature", ""));
            meta.setGender(metaJson.optString("gender", ""));
            meta.setSubscriberCount(metaJson.optLong("subscriberCount", 0L));
            meta.setOnlineCount(metaJson.optLong("onlineCount", 0L));
            meta.setGameName(metaJson.optString("gameName", ""));
            meta.setExpiredTime(metaJson.optString("expiredTime", ""));
            meta.setMaxPKDuration(metaJson.optInt("maxPKDuration", 0));
            // keyInfo is optional too. When it is present, both key and channel are set, with an
            // empty string for a missing one.
            SimpleJSONObject keyInfo = metaJson.optJSONObject("keyInfo");
            if (keyInfo != null) {
                meta.getKeyInfo().setKey(keyInfo.optString("key", ""));
                meta.getKeyInfo().setChannel(keyInfo.optString("channel", ""));
            }
        }
        return item;
    }
}
