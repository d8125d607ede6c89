/*
 * Long-press callback; returning true marks the press as handled.
 */
package tv.miroro.play.ui.adapter

interface OnPlayItemlongClickListener<T> {
    fun onItemLongClick(position: Int, bean: T?): Boolean
}
