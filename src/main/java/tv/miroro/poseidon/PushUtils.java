package tv.miroro.poseidon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.NotificationUtils;
import tv.miroro.zues.utils.Utils;

public class PushUtils {

    /**
     * Last id handed out; nextNotificationId advances and wraps it.
     */
    private static int notificationId = 0;

    private static Uri buildPlayUri(String uid, String liveType) {
        return !isNullOrEmpty(uid) ? Uri.parse("chushoutv://play?roomId=" + uid + "&liveType=" + liveType) : null;
    }

    private static Uri buildUserProfileUri(String uid) {
        return !isNullOrEmpty(uid) ? (Uri.parse("chushoutv://userprofile?uid=" + uid)) : null;
    }

    private static Uri buildPlayVideoUri(String videoId, int videoType) {
        return !isNullOrEmpty(videoId) ? (Uri.parse("chushoutv://playvideo?videoId=" + videoId + "&videoType=" + videoType)) : null;
    }

    private static Uri buildH5Uri(String url, String title) {
        return !isNullOrEmpty(url) ? (Uri.parse("chushoutv://h5?url=" + Uri.encode(url) + "&title=" + Uri.encode(title))) : null;
    }

    private static Uri buildGameZoneUri(String gameId) {
        return !isNullOrEmpty(gameId) ? (Uri.parse("chushoutv://gamezone?gameId=" + gameId)) : null;
    }

    /**
     * Only key is checked; title is appended raw.
     */
    private static Uri buildListUri(String key, String title) {
        return !isNullOrEmpty(key) ? (Uri.parse("chushoutv://list?targetKey=" + key + "&title=" + title)) : null;
    }

    /**
     * Only micRoomId is checked; key, ss and the source are appended as-is, with null values
     * becoming the text "null".
     */
    private static Uri buildMicRoomUri(String micRoomId, String key, String ss, String miclivesource) {
        return !isNullOrEmpty(micRoomId) ? (
                Uri.parse("chushoutv://micRoom?micRoomId=" + micRoomId + "&key=" + key + "&_ss=" + ss + "&_fromSource=" + miclivesource)
        ) : null;
    }

    private static Uri buildMainUri() {
        return Uri.parse("chushoutv://main");
    }

    private static Uri buildQqAuthUri() {
        return Uri.parse("chushoutv://qqauthPush");
    }

    /**
     * The third argument is written as the key parameter, and miclivesource is fixed at 1.
     */
    private static Uri buildMicLiveUri(String micLiveId, String ss, String version) {
        return !isNullOrEmpty(micLiveId) ? (Uri.parse("chushoutv://micLive?micLiveId=" + micLiveId + "&_ss=" + ss + "&key=" + version + "&miclivesource=1")) : null;
    }

    /**
     * The literal text "null" also counts as empty, so "null", "" and null all return true.
     */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    /**
     * Every request uses code 0 with FLAG_UPDATE_CURRENT. Messages whose intents have the same
     * action and URI therefore share one PendingIntent, and its extras such as msgId are replaced
     * by the newest message's.
     */
    private static PendingIntent buildContentIntent(Context context, CSMessageInfo message) {
        Intent ii = buildIntent(context, message);
        PendingIntent intent = PendingIntent.getActivity(context, 0, ii, PendingIntent.FLAG_UPDATE_CURRENT);
        return intent;
    }

    public static Intent buildIntent(Context context, CSMessageInfo message) {
        Uri uri = null;
        if (TextUtils.isEmpty(message.itemtype)) {
            uri = buildDefaultUri();
        } else if (message.itemtype.equals("1")) {
            uri = buildLiveUri(message);
        } else if (message.itemtype.equals("6")) {
            uri = buildUserUri(message);
        } else if (message.itemtype.equals("0")) {//打开APP
            uri = buildDefaultUri();
        } else if (message.itemtype.equals("2")) {//视频详情页
            uri = buildVideoUri(message);
        } else if (message.itemtype.equals("3")) {//游戏详情页
            uri = buildGameZoneInfoUri(message);
        } else if (message.itemtype.equals("5")) {//专题页(专辑列表)
            uri = buildListInfoUri(message);
        } else if (message.itemtype.equals("4")) {//打开指定H5页面
            uri = buildH5InfoUri(message);
        } else if (message.itemtype.equals("9")) {//其他
            // Type 9 opens linkurl directly and falls back to the main page if it is missing or
            // no activity can handle it.
            Uri otherUri = isNullOrEmpty(message.linkurl) ? null : Uri.parse(message.linkurl);
            Intent intent = new Intent(Intent.ACTION_VIEW, otherUri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (otherUri != null && AppUtils.isIntentAvailable(context, intent)) {
                // This early return skips the _fromView, msgId and notification_from_where extras
                // added below.
                return intent;
            } else {
                uri = buildDefaultUri();
            }
        } else if (message.itemtype.equals("7")) {
            uri = buildMicRoomInfoUri(message);
        } else if (message.itemtype.equals("21")) {
            uri = buildQqAuthPageUri();
        } else if ("8".equals(message.itemtype)) {//打开直播间
            uri = buildMicLiveInfoUri(message);
        } else if ("10".equals(message.itemtype)) {
            uri = buildPlayImUri(message);
        } else if ("11".equals(message.itemtype)) {
            uri = buildOrderDetailUri(message);
        } else {
            uri = buildDefaultUri();
        }
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-Activity context such as
        // the notification's PendingIntent.
        Intent ii = new Intent(Intent.ACTION_VIEW, uri);
        ii.putExtra("_fromView", "21");
        ii.putExtra("msgId", message.msgId);
        ii.putExtra("notification_from_where", message.notificationFromWhere);
        ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return ii;

    }

    private static Uri buildDefaultUri() {
        return buildMainUri();
    }

    private static Uri buildLiveUri(CSMessageInfo message) {
        return buildPlayUri(message.itemid, message.liveType);
    }

    private static Uri buildUserUri(CSMessageInfo message) {
        return buildUserProfileUri(message.itemid);
    }

    private static Uri buildVideoUri(CSMessageInfo message) {
        return buildPlayVideoUri(message.itemid, message.videoType);
    }

    private static Uri buildGameZoneInfoUri(CSMessageInfo message) {
        return buildGameZoneUri(message.itemid);
    }

    private static Uri buildListInfoUri(CSMessageInfo message) {
        return buildListUri(message.itemid, message.itemtitle);
    }

    private static Uri buildH5InfoUri(CSMessageInfo message) {
        return buildH5Uri(message.linkurl, message.itemtitle);
    }

    private static Uri buildMicRoomInfoUri(CSMessageInfo message) {
        return buildMicRoomUri(message.itemid, message.key, message._ss, message._fromSource);
    }

    private static Uri buildQqAuthPageUri() {
        return buildQqAuthUri();
    }

    private static Uri buildMicLiveInfoUri(CSMessageInfo message) {
        return buildMicLiveUri(message.itemid, message._ss, message.key);
    }

    private static Uri buildPlayImUri(CSMessageInfo message) {
        // A uid of 0 or less yields no URI, leaving the intent without data.
        if (message.playerUid <= 0) return null;
        return Uri.parse("chushoutv://playIm?playerUid=" + message.playerUid);
    }

    private static Uri buildOrderDetailUri(CSMessageInfo message) {
        if (Utils.isEmpty(message.gamemateOrderId)) return null;
        return Uri.parse("chushoutv://playOrderDetail?gamemateOrderId=" + message.gamemateOrderId);
    }

    public static void showNotification(Context context, CSMessageInfo message) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.createChannel(notificationManager);
        }
        CSMessageInfo notifyInfo = message;
        NotificationCompat.Builder builder =  new NotificationCompat.Builder(context, "1");

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.poseidon_msgnotification_item);
        remoteViews.setTextViewText(R.id.tv_title, notifyInfo.messagetitle);
        remoteViews.setTextViewText(R.id.tv_desc, notifyInfo.messagedesc);
        // createdate is parsed as a millisecond timestamp and shown as a time of day only; a null
        // date leaves the time blank.
        if (notifyInfo.createdate != null) {
            long createdate = Utils.parseLong(notifyInfo.createdate);
            String time = formatTime(context, createdate);
            remoteViews.setTextViewText(R.id.tv_time, time);
        } else {
            remoteViews.setTextViewText(R.id.tv_time, "");
        }
        builder.setContent(remoteViews)
                .setTicker(notifyInfo.messagetitle)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE);
        // setContent keeps this same RemoteViews object, so the image set after it is still part
        // of the notification built below.
        remoteViews.setImageViewResource(R.id.iv_thumb, R.drawable.poseidon_ic_launcher);

        PendingIntent pendingContent = buildContentIntent(context, message);
        if (pendingContent != null) {
            builder.setContentIntent(pendingContent);
        }
        Notification notification = builder.build();
        //app icon at status bar
        notification.icon = R.drawable.poseidon_ic_launcher;
        // notify replaces any notification with the same tag and id. Since ids cycle, on API 24+
        // each new message replaces the previous one, and below 24 the sixth replaces the first.
        String tag = "chushoumsgnotify";
        int id  = nextNotificationId();
        notificationManager.notify(tag, id, notification);
    }

    /**
     * On API 24+ the counter goes 0 to 1, then 2 resets to 1, so the result is always 1. Below 24
     * it runs 1 to 5, then 6 resets to 1.
     */
    private static int nextNotificationId() {
        notificationId++;
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            if (notificationId > 1) {
                notificationId = 1;
            }
        } else {
            if (notificationId > 5) {
                notificationId = 1;
            }
        }

        return notificationId;
    }

    /**
     * Time keeps the full year and a 0-based month, matching Date's year-minus-1900 and 0-based
     * month arguments; seconds are dropped. Example: 9:05 shows as "9:05" in 24-hour mode and as
     * the locale's AM/PM marker followed by "9:05" otherwise.
     */
    private static String formatTime(Context context, long nowTime) {
        Time time = new Time();
        time.set(nowTime);

        time.second = 0;
        Date timeDate = new Date(time.year - 1900, time.month,
                time.monthDay, time.hour, time.minute, 0);
        SimpleDateFormat formatter;
        if (DateFormat.is24HourFormat(context)) {
            formatter = new SimpleDateFormat("H:mm", Locale.getDefault());
        } else {
            formatter = new SimpleDateFormat("a h:mm", Locale.getDefault());
        }

        return formatter.format(timeDate);
    }
}
