/*
 * Stateless static helpers shared by the chat screens. They convert NavItems through Gson to
 * org.json objects and back, and build JSON objects, JSON text and parameter maps. They copy a
 * message sender's profile into the contact store that ChatSessionManager holds. They pick the
 * title, icon and preview text of conversation rows and format message times, with a five-minute
 * window that decides shared time headers. They also resolve voice file paths from clip urls.
 * Every lookup of the signed-in user goes through ChatSessionManager.getUserInfo and treats null
 * as nobody signed in.
 */
package tv.miroro.athena.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.IMUiCommons;
import tv.miroro.athena.R;
import tv.miroro.athena.model.im.AbstractConversation;
import tv.miroro.athena.model.im.ConversationComposite;
import tv.miroro.athena.model.im.ConversationLeaf;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;
import tv.miroro.im.client.message.category.barrier.ImChatBarrierMessage;
import tv.miroro.im.client.message.category.chat.ImUserChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;

/**
 * Helpers of the chat screens: json of nav items and params, contacts from messages, times,
 * titles and voice file paths.
 */
public class IMUtils {

    /**
     * A single Gson instance serves every NavItem conversion; Gson instances may be shared between
     * threads.
     */
    private static final Gson GSON = new Gson();

    /**
     * Two messages closer than this share one time header.
     */
    private static final long TIME_SECTION = 5 * 60 * 1000L;

    /**
     * A server notice (code 1801) is shown to the user as a toast.
     */
    public static void handleBarrierMessage(ImChatBarrierMessage message) {
        final String content = message.getContent();
        // An empty notice shows nothing.
        if (Utils.isEmpty(content)) {
            return;
        }
        // The toast is posted to the main thread, so callers on any thread can use this.
        RxExecutor.post(null, EventThread.MAIN_THREAD, () -> T.show(Utils.getAppContext(), content));
    }

    /**
     * The server's copy of an image this client sent: it carries the local id in extraInfo.
     */
    public static boolean isLocalImage(ImUserImageChatMessage message) {
        IMUserInfo self = ChatSessionManager.getUserInfo();
        // The uid is compared as text with the sender's numeric uid. A missing sender, an empty
        // extraInfo or nobody signed in gives false.
        return self != null && message.getUser() != null
                && self.uid.equals(String.valueOf(message.getUser().getUid()))
                && !Utils.isEmpty(message.getExtraInfo());
    }

    public static boolean shouldIgnore(NavItem item) {
        return isInvalidItem(item);
    }

    /**
     * An item that names nothing to show: no item or no type.
     */
    public static boolean isInvalidItem(NavItem item) {
        // A type of 0 or below counts as no type.
        return item == null || item.getType() <= 0;
    }

    public static JSONObject navItemToJson(NavItem item) throws JSONException {
        // The round trip through Gson text gives keys named as Gson writes NavItem's fields; a
        // null item becomes an empty object.
        return new JSONObject(item == null ? "{}" : GSON.toJson(item));
    }

    public static NavItem jsonToNavItem(JSONObject json) {
        // Keys that NavItem does not have are ignored, and fields absent from the json keep their
        // defaults.
        return json == null ? null : GSON.fromJson(json.toString(), NavItem.class);
    }

    /**
     * Stores the sender's name and avatar; true when the sender is the signed-in user.
     */
    public static boolean updateContactFromMessage(ImUserChatMessage message) {
        return updateContactFromUser(message.getUser());
    }

    public static boolean updateContactFromUser(ImUser user) {
        // A null user stores nothing and is not the signed-in user.
        if (user == null) {
            return false;
        }
        String id = String.valueOf(user.getUid());
        KasImContact contact = ChatSessionManager.getInstance().getOrCreateContact(id);
        // Only non-empty values overwrite, so a sender object without a nickname, avatar or gender
        // leaves the known one in place.
        if (!Utils.isEmpty(user.getNickname())) {
            contact.mName = user.getNickname();
        }
        if (!Utils.isEmpty(user.getAvatar())) {
            contact.mImage = user.getAvatar();
        }
        if (!Utils.isEmpty(user.getGender())) {
            contact.mGender = user.getGender();
        }
        IMUserInfo self = ChatSessionManager.getUserInfo();
        // With nobody signed in the answer is always false.
        return self != null && self.uid.equals(id);
    }

    public static int buildUniqueId(String uid, String toId, String path) {
        // The same three values always give the same id, e.g. "1", "2" and "a" hash the text
        // "1_2_a". Distinct triples can still collide, since the hash is only 32 bits.
        return Math.abs((uid + "_" + toId + "_" + path).hashCode());
    }

    public static boolean toBoolean(int value) {
        // Any non-zero value, e.g. -1 or 2, is true.
        return value != 0;
    }

    public static boolean intToBool(int value) {
        return toBoolean(value);
    }

    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }

    public static int boolToInt(boolean value) {
        return toInt(value);
    }

    /**
     * Handles the errors every screen treats alike: while the chat client is not connected (900)
     * or still logging in (901) the user is told so. True when handled.
     */
    public static boolean handleErrorCode(Activity activity, int code, Object extra) {
        return handleError(activity, code, extra);
    }

    public static boolean handleError(Context context, int code, Object extra) {
        // Without a context nothing is shown and false is returned, even for 900 or 901.
        if (context != null && (code == 900 || code == 901)) {
            T.show(context, context.getString(R.string.im_net_error_connecting));
            return true;
        }
        return false;
    }

    public static JSONObject buildJson(String key, Object value) {
        JSONObject json = new JSONObject();
        try {
            // A JSONException, e.g. for a NaN number, is only logged, and the object is returned
            // without the pair.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject toJsonObject(String key, Object value) {
        return buildJson(key, value);
    }

    /**
     * Pairs of key and value as a JSON object text.
     */
    public static String toJsonString(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            // Arguments are read as key, value, key, value; a trailing key with no value is
            // dropped, so ("a", 1, "b") gives {"a":1}. Keys go through String.valueOf, so a null
            // key becomes "null". An exception stops the loop but keeps the pairs already put.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put(String.valueOf(pairs[i]), pairs[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The fields of a JSON object text as request parameters; none for empty or bad text.
     */
    public static Map<String, Object> parseSourceParams(String source) {
        // A map is always returned, never null.
        Map<String, Object> params = new HashMap<>();
        if (Utils.isEmpty(source)) {
            return params;
        }
        try {
            // The whole text is parsed before any key is read, so bad text leaves the map empty.
            JSONObject json = new JSONObject(source);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                // opt keeps nested objects and arrays as JSONObject and JSONArray rather than
                // maps, and a JSON null arrives as JSONObject.NULL.
                params.put(key, json.opt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public static Map<String, Object> toParams(String source) {
        return parseSourceParams(source);
    }

    public static int getConversationIconRes(AbstractConversation conversation) {
        return getDefaultAvatar(conversation.id);
    }

    public static int getDefaultAvatar(String conversationId) {
        // The id is not used: every conversation gets the same default avatar.
        return IMUiCommons.getDefaultAvatar(null);
    }

    public static String getDisplayTitle(AbstractConversation conversation) {
        Context context = Utils.getAppContext();
        // The conversation with id "stranger" always gets the fixed stranger title. Other
        // conversations use the sender name first, then the stored contact name, else an empty
        // string.
        if ("stranger".equals(conversation.id)) {
            return context.getString(R.string.im_conversation_stranger_title);
        }
        if (!Utils.isEmpty(conversation.senderName)) {
            return conversation.senderName;
        }
        KasImContact contact = ChatSessionManager.getInstance().getContact(conversation.id);
        return contact == null || Utils.isEmpty(contact.mName) ? "" : contact.mName;
    }

    /**
     * The newest message of a chat, or of the newest chat of a group with its sender's name.
     */
    public static String getLastMessageText(AbstractConversation conversation) {
        if (conversation instanceof ConversationLeaf) {
            return ((ConversationLeaf) conversation).getContent(false);
        }
        if (conversation instanceof ConversationComposite) {
            ConversationLeaf newest = null;
            List<AbstractConversation> children = ((ConversationComposite) conversation).getChildren();
            // The scan holds the children list's lock, so code that changes the list under the
            // same lock cannot do so mid-scan. Only direct leaf children count, and on equal times
            // the first one wins because the test is strictly greater.
            synchronized (children) {
                for (AbstractConversation child : children) {
                    if (child instanceof ConversationLeaf
                            && (newest == null || child.getLastTime() > newest.getLastTime())) {
                        newest = (ConversationLeaf) child;
                    }
                }
            }
            if (newest != null) {
                String text = newest.getContent(false);
                // E.g. sender "Ann" and text "hi" give "Ann: hi"; without a sender name only the
                // text is shown.
                return Utils.isEmpty(newest.senderName) ? text : newest.senderName + ": " + text;
            }
        }
        // Any other kind of conversation, or a group with no leaf child, gives an empty string.
        return "";
    }

    public static String formatMessageTime(long time) {
        return formatMessageTime(time, false);
    }

    /**
     * Today's times as hours and minutes, older ones as a date, with the time too when withTime;
     * nothing for 0.
     */
    public static String formatMessageTime(long time, boolean withTime) {
        if (time <= 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Today means the same year and day of year in the device's time zone, so 23:59 yesterday
        // already shows as a date.
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        String pattern = today ? "HH:mm" : (withTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
        // A new formatter is made on every call, because SimpleDateFormat must not be shared
        // between threads without locking.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static boolean isSameTimeSection(long first, long second) {
        // The window is 300 000 ms and the order of the two times does not matter: 10:00:00 and
        // 10:04:59 share a header, but times exactly five minutes apart do not.
        return Math.abs(second - first) < TIME_SECTION;
    }

    /**
     * The last part of a url's path, without its query.
     */
    public static String getFileNameFromUrl(String url) {
        if (Utils.isEmpty(url)) {
            return "";
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getAudioFileName(String url) {
        return getFileNameFromUrl(url);
    }

    /**
     * Where the voice clip of that url is kept: the recorder's folder, named after the url.
     */
    public static String getVoiceFilePath(Context context, String url) {
        String name = getFileNameFromUrl(url);
        // A null context, or a url that yields no name, gives an empty path.
        if (context == null || Utils.isEmpty(name)) {
            return "";
        }
        File dir;
        // Storage is checked on every call, so the same url maps to external storage while it is
        // mounted and to the app cache otherwise; a clip saved under one may not be found under
        // the other.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jalvebex/miroro/im/voice");
        } else {
            dir = new File(context.getApplicationContext().getCacheDir() + "/jalvebex/miroro/im/voice");
        }
        return new File(dir, name).getAbsolutePath();
    }
}
