/*
 * A single shared instance passes each level's tag and message straight to android.util.Log, so
 * every call lands in logcat at the matching priority. The private constructor makes getInstance
 * the only way to reach it.
 */
package tv.miroro.internal.core.logger;

import android.util.Log;

/**
 * Logs to logcat.
 */
public final class AndroidLog {

    private static final AndroidLog INSTANCE = new AndroidLog();

    private AndroidLog() {
    }

    public static AndroidLog getInstance() {
        return INSTANCE;
    }

    public void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
