/*
 * Holds an emoji message's text, URL, type, result id, state and two drawable ids, and converts
 * them to and from a flat JSON object. toJson adds seven keys to the base object and fromJson
 * reads the same keys back, so the key names in both methods must match. Missing keys come back as
 * empty strings or zero rather than null.
 */
package tv.miroro.athena.model.messagebody;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：消息体 Emoji
 */
public class EmojiMessageBody extends MessageBody implements Serializable{

    private static final long serialVersionUID = 3044892459561848150L;
    /**
     * emoji文字
     */
    public String mText;
    /**
     * 正常表情的url
     */
    public String mUrl;
    public String mType;
    public String mResultId;
    /**
     * Starts at 0, the same default that fromJson uses when "state" is absent.
     */
    public int mState = 0;
    public int mDrawableId;
    public int mResultDrawableId;

    public JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();
        obj.put("text", mText);
        obj.put("url", mUrl);
        obj.put("type", mType);
        obj.put("resultid", mResultId);
        obj.put("state", mState);
        obj.put("drawableid", mDrawableId);
        obj.put("resultdrawableid", mResultDrawableId);
        return obj;
    }

    /**
     * Returns null for a null object. Otherwise each absent key falls back to "" or 0. Because
     * org.json drops a key whose value is null, a null string field comes back as "" after a round
     * trip.
     */
    public static EmojiMessageBody fromJson(JSONObject obj){
        if (obj == null){
            return null;
        }

        EmojiMessageBody emojiMessageBody = new EmojiMessageBody();
        emojiMessageBody.mText = obj.optString("text", "");
        emojiMessageBody.mUrl = obj.optString("url", "");
        emojiMessageBody.mType = obj.optString("type", "");
        emojiMessageBody.mResultId = obj.optString("resultid", "");
        emojiMessageBody.mState = obj.optInt("state", 0);
        emojiMessageBody.mDrawableId = obj.optInt("drawableid", 0);
        emojiMessageBody.mResultDrawableId = obj.optInt("resultdrawableid", 0);
        return emojiMessageBody;
    }
}
