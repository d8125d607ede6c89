/*
 * Holds one push message and parses it from JSON. parseNotification unwraps the outer payload by
 * taking its "AndroidPushContent" string and hands that to parseMessage, which fills the fields
 * and keeps the raw text. Both return null for empty input or malformed JSON. PushUtils reads
 * these fields to pick and fill the notification's target link.
 */
package tv.miroro.poseidon;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.KasLog;

public class CSMessageInfo implements Serializable {
    private static final long serialVersionUID = 8281846707786086383L;
    public String gamemateOrderId;
    public String msgId;
    public String itemid;
    public String itemtype;
    public String itemtitle;
    public String messagetitle;
    public String messagedesc;
    public String createdate;
    public String linkurl;
    public String key;
    public String liveType;
    public String _fromSource;
    public String _ss;
    public int videoType;
    public long playerUid;
    /**
     * Not filled by parsing; it stays 0 unless a caller sets it, and buildIntent copies it into
     * the intent extras.
     */
    public int notificationFromWhere = 0;
    public String contentForFeedback;

    public int displayStyle;

    /**
     * Example: {"AndroidPushContent":"{\"itemtype\":\"1\"}"} yields a message with itemtype "1".
     * When the key is missing, optString gives "" and parseMessage returns null.
     */
    public static CSMessageInfo parseNotification(String msgContent, String msgId) {
        if (TextUtils.isEmpty(msgContent)) {
            return null;
        }

        CSMessageInfo info = null;
        try {
            JSONObject jsonNotify = new JSONObject(msgContent);
            String androidPushContent = jsonNotify.optString("AndroidPushContent");
            info = parseMessage(androidPushContent, msgId);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return info;
    }

    /**
     * Absent text fields default to null, except _ss, _fromSource, gamemateOrderId and liveType,
     * which default to "". Absent numbers default to 0. With Android's org.json a JSON null value
     * comes back as the text "null", which PushUtils.isNullOrEmpty counts as empty.
     */
    public static CSMessageInfo parseMessage(String content, String msgId) {
        KasLog.d("CSMessageInfo", "content=" + content);
        if (content == null || content.length() <= 0) {
            return null;
        }

        CSMessageInfo message = null;
        try {
            message = new CSMessageInfo();
            JSONObject json = new JSONObject(content);
            message.msgId = msgId;
            message.itemid = json.optString("itemid", null);
            message.itemtype = json.optString("itemtype", null);
            message.itemtitle = json.optString("itemtitle", null);
            message.messagetitle = json.optString("messagetitle", null);
            message.messagedesc = json.optString("messagedesc", null);
            message.createdate = json.optString("createdate", null);
            message.linkurl = json.optString("linkurl", null);
            message.key = json.optString("key", null);
            message._ss = json.optString("_ss", "");
            message._fromSource = json.optString("_fromSource", "");
            message.liveType = json.optString("liveType");
            message.videoType = json.optInt("videoType");
            message.displayStyle = json.optInt("displayStyle", 0);
            message.playerUid = json.optLong("playerUid", 0);
            message.gamemateOrderId = json.optString("gamemateOrderId", "");
            // The untouched inner JSON is kept so the whole payload stays available next to the
            // parsed fields.
            message.contentForFeedback = content;
        } catch (JSONException e) {
            KasLog.e("CSMessageInfo", "e=" + e);
            message = null;
        }

        return message;
    }
}
