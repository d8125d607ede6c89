/*
 * Wraps a list of PlayListBean items with a count and breakpoint.
 */
package tv.miroro.play.data.bean

data class PlayListAllBean(
        var count: Int? = 0,
        var items: ArrayList<PlayListBean>?,
        var breakpoint: String? = ""
) {
}
