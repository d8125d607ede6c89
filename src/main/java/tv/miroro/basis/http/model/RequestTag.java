/*
 * Per-request options passed with each Http call and handed whole to the HttpMonitor. Of its
 * fields, HttpImpl itself reads only callbackThread, and only EventThread.IO changes where
 * callbacks run.
 */
package tv.miroro.basis.http.model;

import tv.miroro.basis.rxjava.thread.EventThread;

/**
 * What kind of request this is, and how its answer is handed back.
 */
public class RequestTag {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_TIMESTAMP = 1;
    /**
     * The monitor's own reports; they are not reported again.
     */
    public static final int TYPE_MONITOR = 5;

    public int type = TYPE_NORMAL;
    public int signType;
    public String signField;
    public String signSecret;
    public Class<?> responseType;
    public boolean needEncrypt;
    public boolean needSign;
    /**
     * The thread the callback runs on.
     */
    public EventThread callbackThread = EventThread.MAIN_THREAD;

    /**
     * Every factory returns a new tag, so changing one caller's tag never affects another's.
     */
    public static RequestTag create() {
        return new RequestTag();
    }

    public static RequestTag normal() {
        // Same as create: TYPE_NORMAL with main-thread callbacks.
        return create();
    }

    public static RequestTag timestamp() {
        // Sets only the type. HttpImpl adds the _t parameter through postWithTimestamp, not
        // because of this type.
        RequestTag tag = new RequestTag();
        tag.type = TYPE_TIMESTAMP;
        return tag;
    }

    public static RequestTag monitor() {
        RequestTag tag = new RequestTag();
        tag.type = TYPE_MONITOR;
        return tag;
    }
}
