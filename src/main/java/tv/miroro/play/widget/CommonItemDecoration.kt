/*
 * Gives every cell an inset of half spacePx on all four sides, so neighbours end up a full spacePx
 * apart and the outer edge gets half.
 */
package tv.miroro.play.widget

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Half the space on each side of every grid cell, so neighbours are spacePx apart.
 */
class CommonItemDecoration(private val layoutManager: GridLayoutManager, private val spacePx: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Integer division, e.g. spacePx 9 gives 4 per side and 8 between cells.
        val half = spacePx / 2
        outRect.set(half, half, half, half)
    }
}
