/*
 * Describes an image message by three URL variants, a local path, a width and height, a state and
 * a cas string, and maps them to and from JSON under camel-case keys. toJson writes eight keys on
 * top of the base object, and fromJson reads them back with "" or 0 defaults. The state is not
 * always restored as it was written, because fromJson keeps only the value 2.
 */
package tv.miroro.athena.model.messagebody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：消息体 图片
 */
public class ImageMessageBody extends MessageBody {

    private static final long serialVersionUID = 7250148788302394852L;
    public String mOriginUrl;
    public String mNormalUrl;
    public String mThumbnailUrl;
    public String mLocalPath;
    public int mWidth;
    public int mHeight;
    public int mState;
    public String mCas;

    public JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();
        obj.put("originUrl", mOriginUrl);
        obj.put("normalUrl", mNormalUrl);
        obj.put("thumbnailUrl", mThumbnailUrl);
        obj.put("localPath", mLocalPath);
        obj.put("width", mWidth);
        obj.put("height", mHeight);
        obj.put("state", mState);
        obj.put("cas", mCas);
        return obj;
    }

    /**
     * Returns null for a null object. For example, a stored state of 0 or 1 comes back as 3 and a
     * stored 2 stays 2. A missing "state" reads as 0 and so also becomes 3.
     */
    public static ImageMessageBody fromJson(JSONObject obj){

        if (obj == null){
            return null;
        }

        ImageMessageBody imageMessageBody = new ImageMessageBody();
        imageMessageBody.mOriginUrl = obj.optString("originUrl", "");
        imageMessageBody.mNormalUrl = obj.optString("normalUrl", "");
        imageMessageBody.mThumbnailUrl = obj.optString("thumbnailUrl", "");
        imageMessageBody.mLocalPath = obj.optString("localPath", "");
        imageMessageBody.mWidth = obj.optInt("width", 0);
        imageMessageBody.mHeight = obj.optInt("height", 0);
        imageMessageBody.mCas = obj.optString("cas", "");
        int state = obj.optInt("state");
        // any state other than 2 is restored as 3
        if (state != 2) {
            state = 3;
        }
        imageMessageBody.mState = state;
        return imageMessageBody;
    }
}
