/*
 * Converts user JSON into ImUser objects, either singly, as a list or as a page. deserialize reads
 * each field with a fixed default. deserializeList and deserializeFlow call it for each element
 * and keep the input order.
 */
package tv.miroro.im.client.message.json.util;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.json.SimpleJSONArray;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.category.FlowWrapper;
import tv.miroro.im.client.user.ImUser;

/**
 * ImUser JSON: uid, nickname, avatar, gender, signature, fansCount, online, roomId, professional
 */
public final class ImUserDeserializer {

    /**
     * Null in, null out.
     */
    public static ImUser deserialize(SimpleJSONObject json) {
        if (json == null) {
            // Because null input gives null, a null element in a list or page becomes a null
            // ImUser entry rather than being skipped.
            return null;
        }
        ImUser user = new ImUser();
        // A missing uid becomes -1, matching ImUser's own initialiser. Every other default here
        // also matches the ImUser field defaults.
        user.setUid(json.optLong("uid", -1L));
        user.setNickname(json.optString("nickname", ""));
        user.setAvatar(json.optString("avatar", ""));
        user.setGender(json.optString("gender", ""));
        user.setSignature(json.optString("signature", ""));
        user.setFansCount(json.optInt("fansCount", 0));
        user.setOnline(json.optBoolean("online", false));
        user.setRoomId(json.optLong("roomId", 0L));
        user.setProfessional(json.optBoolean("professional", false));
        return user;
    }

    public static List<ImUser> deserializeList(SimpleJSONArray array) {
        List<ImUser> users = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                users.add(deserialize(array.getJSONObject(i)));
            }
        }
        return users;
    }

    /**
     * The flow must not be null, since its breakpoint is read first. The count is copied from the
     * page, not recomputed from the items.
     */
    public static FlowWrapper<ImUser> deserializeFlow(FlowWrapper<SimpleJSONObject> flow) {
        FlowWrapper<ImUser> users = new FlowWrapper<>();
        users.setBreakpoint(flow.getBreakpoint());
        users.setCount(flow.getCount());
        for (SimpleJSONObject item : flow.getItems()) {
            users.getItems().add(deserialize(item));
        }
        return users;
    }
}
