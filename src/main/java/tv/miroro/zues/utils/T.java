/*
 * Shows short toasts from any thread. Each call resolves a context (the given one, else
 * Utils.getContext()) and takes its application context, so no activity is held by the toast. It
 * then either shows directly on the main thread or posts to a handler bound to the main looper.
 */
package tv.miroro.zues.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts, shown on the main thread whichever thread asks.
 */
public final class T {

    /**
     * Bound to the main looper, so posting works from threads without a looper.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private T() {
    }

    public static void show(Context context, final String text) {
        if (Utils.isEmpty(text)) {
            return;
        }
        final Context appContext = (context != null ? context : Utils.getContext()).getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void show(Context context, int resId) {
        Context c = context != null ? context : Utils.getContext();
        show(c, c.getString(resId));
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void show(String text) {
        show(Utils.getContext(), text);
    }

    public static void show(int resId) {
        show(Utils.getContext(), resId);
    }
}
