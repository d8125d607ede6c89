/*
 * Holds the remote URL of a file message and writes it under the "url" key on top of the base JSON
 * object. VoiceMessageBody builds on this class and reads "url" back in its own fromJson.
 */
package tv.miroro.athena.model.messagebody;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：消息体 文件
 */
public class FileMessageBody extends MessageBody implements Serializable {

    private static final long serialVersionUID = -1935012876444916820L;
    public String mRemoteUrl;

    public FileMessageBody(String remoteUrl) {
        mRemoteUrl = remoteUrl;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();
        obj.put("url", mRemoteUrl);
        return obj;
    }
}
