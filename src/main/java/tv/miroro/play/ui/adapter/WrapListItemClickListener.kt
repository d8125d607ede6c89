/*
 * Debounces another item click listener: a click is forwarded only after enough uptime has passed
 * since the last forwarded click, and blocked clicks don't reset the timer.
 */
package tv.miroro.play.ui.adapter

import android.os.SystemClock
import android.view.View

class WrapListItemClickListener<T>(private var inner: OnPlayItemClickListener<T>?) : OnPlayItemClickListener<T> {
    private var lastClickTime: Long = 0

    companion object {}

    override fun onItemClick(view: View?, item: T?) {
        val currentTime = SystemClock.uptimeMillis()
        // ignore clicks that follow the previous one within 500 ms
        if (currentTime - lastClickTime > 500) {
            lastClickTime = currentTime
            inner?.onItemClick(view, item)
        }
    }
}
