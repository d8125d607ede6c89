/*
 * Binds a CommonBean into a card with its cover, title and meta details, and reports taps on the
 * whole card with the bound bean. The click handler is set once in init and reads the bean field,
 * so taps before the first bind are ignored.
 */
package tv.miroro.play.ui.adapter.viewholder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import tv.miroro.play.R
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.kotlin.displayUrl
import tv.miroro.play.ui.adapter.OnPlayItemClickListener
import tv.miroro.widget.res.Res
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.fresco.Resize

class PlayItemViewHolder(itemView: View, itemClickListener: OnPlayItemClickListener<CommonBean>) : RecyclerView.ViewHolder(itemView) {

    private var bean: CommonBean? = null

    private var coverView: FrescoThumbnailView? = itemView.findViewById(R.id.ftvMain)
    private var tagView: TextView? = itemView.findViewById(R.id.tvTag)

    private var titleView: TextView? = itemView.findViewById(R.id.tvTitle)
    private var categoryView: TextView? = itemView.findViewById(R.id.tvCategory)
    private var priceView: TextView? = itemView.findViewById(R.id.tvPrice)

    private var countView: TextView? = itemView.findViewById(R.id.tvCount)
    private var favorView: TextView? = itemView.findViewById(R.id.tvFavor)

    private var sexIconView: ImageView? = itemView.findViewById(R.id.ivSex)

    init {
        itemView.setOnClickListener { view ->
            bean?.let {
                itemClickListener.onItemClick(view, bean)
            }
        }
    }

    fun bind(bean: CommonBean) {
        this.bean = bean
        // The cover is requested at half of Resize.baseSize in both width and height.
        coverView?.let { displayUrl(it, bean.cover, Resize.baseSize / 2, Resize.baseSize / 2) }
        titleView?.let { it.text = bean.name }
        // With no meta, the tag, category, price, count, favor and gender views keep whatever a
        // recycled card last showed.
        bean.meta?.let {
            // The tag shows only for online entries and is hidden otherwise, so recycling can't
            // leave it visible.
            tagView?.visibility = if(it.online) View.VISIBLE else View.GONE
            categoryView?.let { it.text = bean.meta?.gameName }
            priceView?.let { it.text = bean.meta?.price }
            countView?.let { it.text = bean.meta?.leftStr }
            favorView?.let { it.text = bean.meta?.rightStr }
            sexIconView?.setImageResource(Res.getGenderIcon(it.gender))
        }
    }
}
