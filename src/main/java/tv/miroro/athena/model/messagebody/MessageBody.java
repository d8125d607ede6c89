/*
 * Base of the message body types: toJson returns a fresh empty JSON object that each subclass
 * fills with its own keys after calling super.
 */
package tv.miroro.athena.model.messagebody;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：消息体
 */
public abstract class MessageBody implements Serializable {

    private static final long serialVersionUID = -5298291270997672658L;

    public JSONObject toJson() throws JSONException {
        return new JSONObject();
    }
}
