/*
 * Sends JPush broadcasts to the app's receiver under Robolectric and checks what each one leaves
 * behind: a posted notification, a started page, or feedback rows in the push database. Feedback
 * reaches the bridge after a random delay on the main-thread scheduler. The tests replace that
 * scheduler with a TestScheduler, so rows can be seen stored before virtual time is advanced and
 * seen deleted after it. Each test starts from a fresh bridge that records handed-on data and
 * reports the app as in the background with no top activity.
 */
package tv.miroro.poseidon.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.TestScheduler;
import tv.miroro.poseidon.CSMessageInfo;
import tv.miroro.poseidon.CSPushBridge;
import tv.miroro.poseidon.R;
import tv.miroro.poseidon.database.PushDbManager;
import tv.miroro.poseidon.database.PushFeedbackObj;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    /**
     * A live-room message with item id 88 and liveType 2; the tests expect it to become the play
     * address with roomId=88&liveType=2.
     */
    private static final String MESSAGE = "{\"itemid\":\"88\",\"itemtype\":\"1\",\"liveType\":\"2\","
            + "\"messagetitle\":\"Live now\",\"messagedesc\":\"Come and watch\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each map the bridge's onCustomData receives, in arrival order.
     */
    private final List<Map<String, Object>> handedOn = new ArrayList<>();
    /** The main thread's delayed work, so the random delay before feedback is handed on is the test's to pass. */
    private final TestScheduler mainThread = new TestScheduler();

    @After
    public void resetMainThread() {
        // Puts back the real main-thread scheduler so the TestScheduler does not carry over into
        // other tests.
        RxAndroidPlugins.reset();
    }

    @Before
    public void setBridge() {
        // Every main-thread scheduling goes to the TestScheduler, so the delayed hand-on waits for
        // advanceTimeBy.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> mainThread);
        CSJPushManager.getInstance().bridge = new CSPushBridge() {
            @Override public void onPushReceived(Context context, CSMessageInfo message) { }
            @Override public void onCustomData(Map<String, Object> data) { handedOn.add(data); }
            @Override public boolean isForeground() { return false; }
            @Override public Activity getTopActivity() { return null; }
        };
    }

    private void broadcast(String msgId, String action, String extraKey, String extra) {
        // The package and the category are both the app's package, which is what lets the app's
        // own receiver match the broadcast; the message id rides in the extra the receiver reads.
        Intent intent = new Intent(action).setPackage(app.getPackageName())
                .addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.MSG_ID", msgId)
                .putExtra(extraKey, extra);
        app.sendBroadcast(intent);
        // The receiver runs on the main looper, so idling makes the broadcast's work finish before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Loads every feedback row and keeps only those for one message id.
     */
    private List<PushFeedbackObj> stored(String msgId) {
        List<PushFeedbackObj> rows = new ArrayList<>();
        for (PushFeedbackObj row : PushDbManager.getInstance().getDaoSession().getPushFeedbackObjDao().loadAll()) {
            if (msgId.equals(row.msgId)) {
                rows.add(row);
            }
        }
        return rows;
    }

    @Test
    public void customMessageShowsTheNotificationAndFeedbackIsStoredThenHandedOn() {
        broadcast("m1", "cn.jpush.android.intent.MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE", MESSAGE);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by its tag and id 1. Its custom layout is then inflated
        // into a throwaway FrameLayout so the title and description text can be read.
        Notification n = shadowOf(nm).getNotification("chushoumsgnotify", 1);
        assertEquals(R.layout.poseidon_msgnotification_item, n.contentView.getLayoutId());
        View shown = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("Live now", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Come and watch", ((TextView) shown.findViewById(R.id.tv_desc)).getText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("chushoutv://play?roomId=88&liveType=2", open.getDataString());

        // received (2) and shown (0 or 5) are stored first, handed on within a minute, then deleted
        assertEquals(2, stored("m1").size());
        assertTrue(handedOn.isEmpty());
        // Virtual time moves only here, so until this line nothing has been handed on; 60 seconds
        // covers the random delay.
        mainThread.advanceTimeBy(60, TimeUnit.SECONDS);
        assertEquals(2, handedOn.size());
        assertEquals("12", handedOn.get(0).get("type"));
        assertEquals("m1", handedOn.get(0).get("msgId"));
        assertEquals(MESSAGE, handedOn.get(0).get("value"));
        assertEquals(0, stored("m1").size());
    }

    @Test
    public void openedNotificationStartsItsPage() {
        // The opened notification's extra wraps the message as a quoted JSON string under
        // AndroidPushContent, so it has to be parsed twice.
        broadcast("m2", "cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.EXTRA",
                "{\"AndroidPushContent\":" + org.json.JSONObject.quote(MESSAGE) + "}");
        // Opening starts the page for the message's address and tags the intent with the message
        // id and a notification flag.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("chushoutv://play?roomId=88&liveType=2", started.getDataString());
        assertEquals("m2", started.getStringExtra("msgId"));
        assertTrue(started.getBooleanExtra("isNotification", false));
    }

    @Test
    public void openedLinkKeepsItsWholeAddressAndAMissingOneOpensTheMainPage() {
        // An item type of 4 with a link opens a page whose query parameters carry the link and
        // title. The link's own "&" and query, and the "&" in the title, must come back whole when
        // decoded.
        broadcast("m4", "cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", "{\"AndroidPushContent\":"
                + org.json.JSONObject.quote("{\"itemtype\":\"4\",\"linkurl\":\"http://h5.example/a?x=1&y=2\",\"itemtitle\":\"Sale & more\"}") + "}");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("http://h5.example/a?x=1&y=2", started.getData().getQueryParameter("url"));
        assertEquals("Sale & more", started.getData().getQueryParameter("title"));

        broadcast("m5", "cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.EXTRA",
                "{\"AndroidPushContent\":" + org.json.JSONObject.quote("{\"itemtype\":\"9\"}") + "}");
        assertEquals("chushoutv://main", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void unreadableMessageOnlyStoresFailureFeedback() {
        // A body that is not JSON posts no notification and stores exactly one feedback row, with
        // push type -1.
        broadcast("m3", "cn.jpush.android.intent.MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE", "not json");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification("chushoumsgnotify", 1));
        List<PushFeedbackObj> rows = stored("m3");
        assertEquals(1, rows.size());
        assertEquals(-1, rows.get(0).pushType);
    }
}
