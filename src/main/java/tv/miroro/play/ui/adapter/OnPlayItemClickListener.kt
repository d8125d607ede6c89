/*
 * Tap callback receiving the view and bean, both possibly null.
 */
package tv.miroro.play.ui.adapter

import android.view.View

interface OnPlayItemClickListener<T> {
    fun onItemClick(view: View?, bean: T?)
}
