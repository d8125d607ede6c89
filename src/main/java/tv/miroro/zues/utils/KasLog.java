/*
 * Thin wrappers over android.util.Log; debug and log forward to d and error to the three-argument
 * e, so the aliases behave identically.
 */
package tv.miroro.zues.utils;

import android.util.Log;

/**
 * Logcat logging under one set of names; a null message is logged as "null".
 */
public final class KasLog {

    private KasLog() {
    }

    public static void d(String tag, String msg) {
        // String.valueOf is needed because android.util.Log throws on a null message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void error(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }
}
