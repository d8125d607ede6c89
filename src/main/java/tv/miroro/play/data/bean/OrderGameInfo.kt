/*
 * Nullable game description whose area and rank lists both use OrderGameAreaAank entries.
 */
package tv.miroro.play.data.bean

import java.util.ArrayList

data class OrderGameInfo(
        val id: String?,
        val icon: String?,
        val name: String?,
        val gameAreas: ArrayList<OrderGameAreaAank>?,
        val gameRanks: ArrayList<OrderGameAreaAank>?
)
