/*
 * Feeds a RecyclerView from its own copy of CommonBean entries. getItemViewType maps each entry's
 * type string to one of three view types, and onCreateViewHolder inflates the matching layout and
 * holder. adjustSpanSize tells a grid how many spans each view type takes. setItems replaces the
 * whole list, while addItems appends a page and announces only the inserted range.
 */
package tv.miroro.play.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import tv.miroro.play.R
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.ui.adapter.viewholder.EmptyViewHolder
import tv.miroro.play.ui.adapter.viewholder.PlayBannerViewHolder
import tv.miroro.play.ui.adapter.viewholder.PlayItemViewHolder

/**
 * The home grid: game-mates (type "20") two to a row, a poster entry (type "5") across the row,
 * anything else as an empty row.
 */
class CommonPlayAdapter(private val listener: OnPlayItemClickListener<CommonBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<CommonBean>()

    companion object {
        const val TYPE_EMPTY = 0
        const val TYPE_PLAY = 1
        const val TYPE_BANNER = 2

        fun adjustSpanSize(viewType: Int, spanCount: Int): Int {
            // Play entries take half the row and all others the whole row; with spanCount 4 a play
            // item gets 2, so two share a row, and a banner gets 4.
            return if (viewType == TYPE_PLAY) spanCount / 2 else spanCount
        }
    }

    fun setItems(data: List<CommonBean>?) {
        items.clear()
        data?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    fun addItems(data: List<CommonBean>?) {
        if (data.isNullOrEmpty()) return
        val start = items.size
        items.addAll(data)
        // Only the new range is announced: 10 existing items plus 5 new ones insert at positions
        // 10 through 14.
        notifyItemRangeInserted(start, data.size)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // getOrNull makes a position past the end fall back to the empty row instead of throwing.
        return when (items.getOrNull(position)?.type) {
            "20" -> TYPE_PLAY
            "5" -> TYPE_BANNER
            else -> TYPE_EMPTY
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_PLAY -> PlayItemViewHolder(inflater.inflate(R.layout.play_item_play, parent, false), listener)
            TYPE_BANNER -> PlayBannerViewHolder(inflater.inflate(R.layout.play_item_play_banner, parent, false), WrapListItemClickListener(listener))
            else -> EmptyViewHolder(inflater.inflate(R.layout.play_item_play_empty, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = items[position]
        when (holder) {
            is PlayItemViewHolder -> holder.bind(bean)
            is PlayBannerViewHolder -> holder.setBean(bean)
            is EmptyViewHolder -> holder.bind(bean)
        }
    }
}
