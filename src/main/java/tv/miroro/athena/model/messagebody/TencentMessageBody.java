/*
 * Holds a NavItem and a list of medal strings, serialised as a "navitem" object and a "medalList"
 * JSON array. toJson copies the list index by index and fromJson appends each array entry in turn,
 * so the order of the medals survives a round trip. The nav item is replaced only when the JSON
 * carries a "navitem" object.
 */
package tv.miroro.athena.model.messagebody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.utils.IMUtils;
import tv.miroro.im.client.nav.NavItem;

public class TencentMessageBody extends MessageBody implements Serializable {

    private static final long serialVersionUID = 4552075655291862515L;

    public NavItem mItem = new NavItem();

    /**
     * Starts empty, so a new body, or one parsed without "medalList", serialises as an empty
     * array.
     */
    public List<String> mMedalList = new ArrayList<>();

    public JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();

        obj.put("navitem", IMUtils.navItemToJson(mItem));
        JSONArray medalList = new JSONArray();
        for (int i = 0; i < mMedalList.size(); i++){
            medalList.put(i, mMedalList.get(i));
        }
        obj.put("medalList", medalList);

        return obj;
    }

    public static TencentMessageBody fromJson(JSONObject obj){

        TencentMessageBody tencentMessageBody = new TencentMessageBody();

        JSONObject navItemJson = obj.optJSONObject("navitem");
        if (navItemJson != null){
            tencentMessageBody.mItem = IMUtils.jsonToNavItem(navItemJson);
        }

        JSONArray medalList = obj.optJSONArray("medalList");
        if (medalList != null){
            for(int i = 0; i < medalList.length(); i++) {

                // Entries are read as text, so a non-string entry such as the number 5 is added as
                // "5".
                tencentMessageBody.mMedalList.add(medalList.optString(i, ""));
            }
        }

        return tencentMessageBody;
    }
}
