/*
 * Extends the file body with a duration and a file state, so its JSON holds "url" from the parent
 * plus "duration" and "state". fromJson reads all three and rebuilds the object through the
 * constructor. It then overwrites the state, which the constructor had set to 0.
 */
package tv.miroro.athena.model.messagebody;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：消息体 语音
 */
public class VoiceMessageBody extends FileMessageBody implements Serializable {

    private static final long serialVersionUID = 8603891281631803741L;

    public int mDuration;
    public int mFileState;

    public VoiceMessageBody(String remoteUrl, int duration) {
        super(remoteUrl);
        mDuration = duration;
        mFileState = 0;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();
        obj.put("duration", mDuration);
        obj.put("state", mFileState);
        return obj;
    }

    public static VoiceMessageBody fromJson(JSONObject obj){
        if (obj == null){
            return null;
        }

        String url = obj.optString("url", "");
        int duration = obj.optInt("duration", 0);
        int state = obj.optInt("state", 0);

        VoiceMessageBody voiceMessageBody = new VoiceMessageBody(url, duration);
        // Must come after construction, because the constructor sets mFileState to 0.
        voiceMessageBody.mFileState = state;

        return voiceMessageBody;
    }
}
