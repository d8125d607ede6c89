/*
 * Keeps one shared manager that links the push layer to the host app through a bridge the host can
 * replace, and delivers push feedback. reportFeedback first stores each record in the PushDbImpl
 * database, then schedules a main-thread task on the shared disposable set. When that task runs
 * and a real bridge has been assigned, it sends the record as a custom-data map and deletes the
 * stored row by message id.
 */
package tv.miroro.poseidon.jpush;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;
import tv.miroro.poseidon.CSPushBridge;
import tv.miroro.poseidon.CSPushManager;
import tv.miroro.poseidon.database.PushDbImpl;
import tv.miroro.poseidon.database.PushFeedbackObj;
import tv.miroro.zues.utils.Utils;

public class CSJPushManager implements CSPushManager {

    /**
     * Created lazily by getInstance, which checks for null both before and inside a class lock.
     */
    private static CSJPushManager instance;

    public static CSJPushManager getInstance() {
        if (instance == null) {
            synchronized (CSJPushManager.class) {
                if (instance == null) {
                    instance = new CSJPushManager();
                }
            }
        }

        return instance;
    }

    private final String tag;
    public static boolean enabled = false;

    public static int mode = 1;
    /**
     * Starts as NO_OP. Feedback tasks skip sending until the host assigns another bridge.
     */
    public CSPushBridge bridge = CSPushBridge.NO_OP;
    private CompositeDisposable disposables;
    private Context context;


    public CSJPushManager() {
        tag = getClass().getSimpleName();
        disposables = new CompositeDisposable();
        context = Utils.getAppContext();
    }

    public void setEnabled(boolean enabled) {
        CSJPushManager.enabled = enabled;
    }

    // Stores the feedback, then sends it after a random delay of up to a minute and removes it again
    public void reportFeedback(final PushFeedbackObj feedback) {
        PushDbImpl.getInstance().insert2(feedback);
        // The delay is whole seconds from 0 to 59. For example, a random value of 0.999 gives
        // 59.94, which is truncated to 59.
        int delay = (int) (60.0 * Math.random());
        RxExecutor.postDelayed(disposables, EventThread.MAIN_THREAD, delay, TimeUnit.SECONDS, new Runnable() {
            @Override
            public void run() {
                // While NO_OP is still in place, the stored row is kept rather than deleted.
                if (bridge != CSPushBridge.NO_OP) {
                    Map<String, Object> data = new HashMap<>(5);
                    data.put("type", "12");
                    data.put("value", feedback.value);
                    data.put("pushType", feedback.pushType);
                    data.put("msgId", feedback.msgId);
                    data.put("time", feedback.time);
                    bridge.onCustomData(data);
                    PushDbImpl.getInstance().deleteByMsgId(feedback.msgId);
                }
            }
        });
    }

}
