/*
 * Carries a system message's text together with its parsed rich-text segments and an optional
 * NavItem. setContent keeps mContent and mRickTextList in step, so content should be changed
 * through it rather than by assigning the field. Only the text and the nav item are written to
 * JSON. fromJson rebuilds the rich-text list by parsing the text through setContent.
 */
package tv.miroro.athena.model.messagebody;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.utils.IMUtils;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.zues.toolkit.richtext.RichText;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;

public class SystemMessageBody extends MessageBody implements Serializable {

    private static final long serialVersionUID = -1442025380163064081L;

    /**
     * 文本消息
     */
    public String mContent = "";

    /**
     * Unlike the share body, this starts null and stays null after fromJson when no "navitem"
     * object is present.
     */
    public NavItem mItem;

    public ArrayList<RichText> mRickTextList;

    public void setContent(String content) {
        this.mContent = content;
        this.mRickTextList = RichTextHelper.parse(content);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();
        obj.put("content", mContent);
        obj.put("navitem", IMUtils.navItemToJson(mItem));
        return obj;
    }

    public static SystemMessageBody fromJson(JSONObject obj){
        if (obj == null){
            return null;
        }

        SystemMessageBody text = new SystemMessageBody();
        text.setContent(obj.optString("content", ""));

        JSONObject navItemJson = obj.optJSONObject("navitem");
        if (navItemJson != null){
            text.mItem = IMUtils.jsonToNavItem(navItemJson);
        }

        return text;
    }
}
