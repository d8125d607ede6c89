/*
 * Holds a share message's H5 link and the NavItem it points to, writing them under "url" and
 * "navitem". Both fields start non-null. fromJson replaces the item only when a "navitem" object
 * is present, so a body parsed without one keeps a default-constructed NavItem.
 */
package tv.miroro.athena.model.messagebody;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.utils.IMUtils;
import tv.miroro.im.client.nav.NavItem;

/**
 * 类描述：消息体 分享
 */
public class ShareMessageBody extends MessageBody implements Serializable {

    private static final long serialVersionUID = 6753873674525591690L;

    public NavItem mItem = new NavItem();

    public String mH5Url = "";

    public JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();

        obj.put("url", mH5Url);
        obj.put("navitem", IMUtils.navItemToJson(mItem));

        return obj;
    }

    public static ShareMessageBody fromJson(JSONObject obj){
        if (obj == null){
            return null;
        }

        ShareMessageBody shareMessageBody = new ShareMessageBody();

        // An absent "url" becomes "", matching the field's initial value.
        shareMessageBody.mH5Url = obj.optString("url", "");

        JSONObject navItemJson = obj.optJSONObject("navitem");
        if (navItemJson != null){
            shareMessageBody.mItem = IMUtils.jsonToNavItem(navItemJson);
        }

        return shareMessageBody;
    }
}
