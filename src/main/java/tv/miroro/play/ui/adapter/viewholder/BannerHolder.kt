/*
 * Page holder for the banner carousel. bindData runs the base holder's bindData first, then loads
 * the bean's cover into the banner image. A null bean or a missing image view leaves the page
 * unchanged.
 */
package tv.miroro.play.ui.adapter.viewholder

import android.view.View
import com.jalvebex.miroro.widget.convenientbanner.holder.Holder
import com.jalvebex.miroro.widget.convenientbanner.listener.OnItemClickListener
import tv.miroro.play.R
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.kotlin.displayUrl
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

class BannerHolder(itemView: View, listener: OnItemClickListener<CommonBean>?) : Holder<CommonBean>(itemView, listener) {

    private var bannerView: FrescoThumbnailView? = itemView.findViewById(R.id.ftvBanner)

    override fun bindData(bean: CommonBean?) {
        super.bindData(bean)
        bean?.let {
            bannerView?.let { displayUrl(it, bean.cover) }
        }
    }
}
