/*
 * Row holder that shows only its inflated layout; bind ignores the bean it receives.
 */
package tv.miroro.play.ui.adapter.viewholder

import android.support.v7.widget.RecyclerView
import android.view.View
import tv.miroro.play.data.bean.CommonBean

class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(bean: CommonBean) {}
}
