/*
 * Hosts a banner carousel inside a list row and shows one CommonBean on it. Each page is a
 * BannerHolder whose clicks come back to this holder's onItemClick and then go on to the wrapped,
 * debounced listener.
 */
package tv.miroro.play.ui.adapter.viewholder

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import com.jalvebex.miroro.widget.convenientbanner.ConvenientBanner
import com.jalvebex.miroro.widget.convenientbanner.holder.CBViewHolderCreator
import com.jalvebex.miroro.widget.convenientbanner.holder.Holder
import com.jalvebex.miroro.widget.convenientbanner.listener.OnItemClickListener
import tv.miroro.play.R
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.kotlin.dpToPx
import tv.miroro.play.ui.adapter.WrapListItemClickListener

class PlayBannerViewHolder(itemView: View, private var clickListener: WrapListItemClickListener<CommonBean>?) : RecyclerView.ViewHolder(itemView), OnItemClickListener<CommonBean> {

    /**
     * The same list object is handed to the banner in setPages, so setBean changes it in place and
     * then notifies the banner instead of passing a new list.
     */
    private val beans = ArrayList<CommonBean>()

    private val context: Context = itemView.context!!
    private var bannerView: ConvenientBanner<CommonBean>? = itemView.findViewById(R.id.banner)

    init {
        bannerView?.visibility = View.VISIBLE
        bannerView?.setPages(object : CBViewHolderCreator<CommonBean> {
            override fun getLayoutId(): Int {
                return R.layout.play_item_banner_item
            }

            override fun createHolder(itemView: View): Holder<CommonBean> {
                return BannerHolder(itemView, this@PlayBannerViewHolder)
            }
        }, beans)

        val indicators = intArrayOf(R.drawable.play_icon_banner_indicator_normal, R.drawable.play_icon_banner_indicator_selected)
        // Puts the indicator dots at the bottom end corner; the two dp values are the only
        // non-zero offsets.
        bannerView?.setPageIndicatorPosition(Gravity.END or Gravity.BOTTOM, 0, 0, dpToPx(10f), dpToPx(6f))
        bannerView?.setPageIndicator(indicators)
    }

    override fun onItemClick(view: View?, bean: CommonBean?) {
        clickListener?.onItemClick(view, bean)
    }

    fun setBean(bean: CommonBean) {
        beans.clear()
        beans.add(bean)
        bannerView?.notifyDataSetChanged()
    }
}
