/*
 * Filters clicks by time since the last accepted one: a click 300 ms later is dropped, one 500 ms
 * later passes and restarts the window, and the first click always passes because the time starts
 * at 0.
 */
package tv.miroro.zues;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second click within 500 ms of the last one it passed on.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500;
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime == 0 || now - lastClickTime >= MIN_INTERVAL) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
