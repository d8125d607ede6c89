/*
 * Handles JPush broadcasts by matching the intent action against fixed JPush action strings.
 * Registration ids, connection changes and rich-push callbacks are only logged. Custom messages
 * are parsed and routed to either an in-app display or a system notification, received
 * notifications are parsed for feedback, and opened notifications launch the screen built by
 * PushUtils. Each outcome is recorded through sendFeedback with a numeric type; every call here
 * passes persist as true, so feedback always goes through CSJPushManager.reportFeedback with its
 * stored, delayed delivery.
 */
package tv.miroro.poseidon.jpush;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import tv.miroro.basis.preferences.MPreferencesKeeper;
import tv.miroro.poseidon.CSMessageInfo;
import tv.miroro.poseidon.PushUtils;
import tv.miroro.poseidon.database.PushFeedbackObj;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.NotificationUtils;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                KasLog.log("MyReceiver", "[MyReceiver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                KasLog.log("MyReceiver", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                handleMessage(context, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                KasLog.log("MyReceiver", "[MyReceiver] 接收到推送下来的通知");
                String msgId = bundle.getString("cn.jpush.android.MSG_ID");
                String ext = bundle.getString("cn.jpush.android.EXTRA");
                // If the extra cannot be parsed, feedback type -1 is sent for a placeholder that
                // holds only the message id, and the method returns before the detail log below.
                CSMessageInfo msgInfo = CSMessageInfo.parseNotification(ext, msgId);
                if (msgInfo == null) {
                    CSMessageInfo tmp = new CSMessageInfo();
                    tmp.msgId = msgId;
                    sendFeedback(-1, tmp, true);
                    return;
                } else {
                    sendFeedback(2, msgInfo, true);
                }
                KasLog.log("MyReceiver", "[MyReceiver] 接收到推送下来的通知的ID: " + msgId + ", extra = " + ext);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                String msgId = bundle.getString("cn.jpush.android.MSG_ID");
                KasLog.log("MyReceiver", "[MyReceiver] 用户点击打开了通知,id:" + msgId);
                CSMessageInfo msgInfo = CSMessageInfo.parseNotification(bundle.getString("cn.jpush.android.EXTRA"), msgId);
                // An unparseable extra opens nothing; otherwise the built intent gets
                // isNotification set to true before the activity starts.
                if (msgInfo != null) {
                    Intent newIntent = PushUtils.buildIntent(context, msgInfo);
                    newIntent.putExtra("isNotification", true);
                    context.startActivity(newIntent);
                }
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                KasLog.log("MyReceiver", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Reads false when the extra is absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                KasLog.d("MyReceiver", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                KasLog.log("MyReceiver", "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Routes a custom message. A parse failure records -1; a parsed message records 2, then the
     * first matching case wins. If the bridge reports the app in the foreground, it records 4 and
     * stops; a null itemtype stops with no more feedback; displayStyle 1 shows the message in-app
     * or falls back to a notification; any other style always notifies. Example: bridge not
     * foreground, stored background flag false and a live top activity give feedback 2, 98 and 0
     * in that order, then bridge.onPushReceived.
     */
    private void handleMessage(Context context, Bundle bundle) {
        String msg = bundle.getString("cn.jpush.android.MESSAGE");
        String msgId = bundle.getString("cn.jpush.android.MSG_ID");
        KasLog.log("MyReceiver", msg);
        CSMessageInfo msgInfo = CSMessageInfo.parseMessage(msg, msgId);
        if (msgInfo == null) {
            CSMessageInfo tmp = new CSMessageInfo();
            tmp.msgId = msgId;
            sendFeedback(-1, tmp, true);
        } else {
            sendFeedback(2, msgInfo, true);
            if (CSJPushManager.getInstance().bridge.isForeground()) {
                sendFeedback(4, msgInfo, true);
                return;
            }
            if (msgInfo.itemtype == null) {
                return;
            }
            if (msgInfo.displayStyle == 1) {
                // The preference defaults to true, so a missing key counts as background and takes
                // the notification path with feedback 99.
                boolean isBackground = MPreferencesKeeper.getPreferences("MiroroMainMemoryPrefs").getBoolean("key_app_in_background", true);
                if (isBackground) {
                    sendFeedback(99, msgInfo, true);
                    notifyMessage(context, msgInfo);
                    return;
                }
                Activity topActivity = CSJPushManager.getInstance().bridge.getTopActivity();
                // A missing or finishing top activity cannot show the message, so it falls back to
                // a notification and again records 99.
                if (topActivity == null || topActivity.isFinishing()) {
                    sendFeedback(99, msgInfo, true);
                    notifyMessage(context, msgInfo);
                } else {
                    sendFeedback(98, msgInfo, true);
                    sendFeedback(0, msgInfo, true);
                    CSJPushManager.getInstance().bridge.onPushReceived(topActivity, msgInfo);
                }
            } else {
                notifyMessage(context, msgInfo);
            }
        }
    }

    /**
     * Shows the notification first regardless of settings, then records 0 when notifications are
     * enabled for the app and 5 when they are not.
     */
    private void notifyMessage(Context context, CSMessageInfo msgInfo) {
        KasLog.log("MyReceiver", "notifyMsg");
        PushUtils.showNotification(context, msgInfo);
        if (NotificationUtils.areNotificationsEnabled(context)) {
            sendFeedback(0, msgInfo, true);
        } else {
            sendFeedback(5, msgInfo, true);
        }
    }

    /**
     * Does nothing for a null message. The timestamp is taken once, so the stored record and the
     * direct map carry the same time. With persist true, the record goes to the delayed,
     * database-backed path; with false, the same type "12" map is built and the bridge is called
     * immediately.
     */
    private void sendFeedback(int type, CSMessageInfo msgInfo, boolean persist) {
        if (msgInfo == null) {
            return;
        }
        String jsonContentForFeedback = msgInfo.contentForFeedback;
        long currentTime = System.currentTimeMillis();
        if (persist) {
            PushFeedbackObj feedback = new PushFeedbackObj();
            feedback.pushType = type;
            feedback.msgId = msgInfo.msgId;
            feedback.time = currentTime;
            feedback.value = jsonContentForFeedback;

            CSJPushManager.getInstance().reportFeedback(feedback);
        } else {
            Map<String, Object> data = new HashMap<>(5);
            data.put("type", "12");
            data.put("value", jsonContentForFeedback);
            data.put("pushType", type);
            data.put("msgId", msgInfo.msgId);
            data.put("time", currentTime);
            CSJPushManager.getInstance().bridge.onCustomData(data);
        }
    }
}
