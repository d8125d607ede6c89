/*
 * Holds one chat participant's id, display name and avatar image, and is serializable. The
 * constructor starts the name and image as empty strings. toBaseJson writes the three fields under
 * the keys id, name and image.
 */
package tv.miroro.athena.model.im;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class KasImUser implements Serializable {

    private static final long serialVersionUID = -5497107351648545977L;

    public String mId;
    public String mName;
    public String mImage;

    public KasImUser(String id) {
        mId = id;
        mName = "";
        mImage = "";
    }

    public JSONObject toBaseJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", mId);
        object.put("name", mName);
        object.put("image", mImage);
        return object;
    }
}
