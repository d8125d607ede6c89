/*
 * Binds each listing in the given list to a PassViewHolder. Taps go through
 * WrapListItemClickListener, and long presses go to the optional long-click listener. The list is
 * read, not copied, so its owner has to notify the adapter after changing it.
 */
package tv.miroro.play.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import tv.miroro.play.R
import tv.miroro.play.data.bean.PlayListBean

/**
 * The user's listings, over the presenter's list; a long press on a row reports it for deletion.
 */
class MyPlayListAdapter(private val context: Context, private val items: List<PlayListBean>,
                        private val longClickListener: OnPlayItemlongClickListener<PlayListBean>?,
                        private val clickListener: OnPlayItemClickListener<PlayListBean>?) : RecyclerView.Adapter<PassViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PassViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.play_item_play_list, parent, false)
        val holder = PassViewHolder(view, WrapListItemClickListener(clickListener))
        view.setOnLongClickListener {
            val position = holder.adapterPosition
            // The long press counts as handled only when the holder still has a position and the
            // listener returns true; with no listener it falls through.
            position != RecyclerView.NO_POSITION && longClickListener?.onItemLongClick(position, items.getOrNull(position)) == true
        }
        return holder
    }

    override fun onBindViewHolder(holder: PassViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
