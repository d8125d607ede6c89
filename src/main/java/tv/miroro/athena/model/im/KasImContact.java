/*
 * Adds profile fields to KasImUser. fromJson rebuilds only the id, name and image, so the profile
 * fields keep their defaults: empty strings, 0 and false.
 */
package tv.miroro.athena.model.im;

import org.json.JSONObject;

/**
 * A chat contact: the base identity plus the profile fields the lists show. Online status is 1
 * online, 2 offline, 0 not known.
 */
public class KasImContact extends KasImUser {

    private static final long serialVersionUID = 3712391283902739461L;

    public String mGender = "";
    public String mAutograph = "";
    public int mFansCount;
    /**
     * Starts at 0 (not known) until it is set.
     */
    public int mOnlineStatus;
    public String mRoomId = "";
    public boolean mIsAuthenticated;

    public KasImContact(String id) {
        super(id);
    }

    /**
     * Reads the object written by toBaseJson; null when it has no id.
     */
    public static KasImContact fromJson(JSONObject obj) {
        // Returns null, not an empty contact, when the object is null or has no id key.
        if (obj == null || !obj.has("id")) {
            return null;
        }
        KasImContact contact = new KasImContact(obj.optString("id"));
        // A missing name or image becomes an empty string, never null.
        contact.mName = obj.optString("name", "");
        contact.mImage = obj.optString("image", "");
        return contact;
    }
}
