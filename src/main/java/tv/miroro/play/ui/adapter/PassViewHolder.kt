/*
 * Binds one PlayListBean into a row showing its slogan, icon, price and an open/close toggle. Taps
 * on the set-price, edit and toggle views go to the listener together with the bound bean. The
 * click handlers are set once in init and read the bean field, which bind replaces each time the
 * row is recycled.
 */
package tv.miroro.play.ui.adapter

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import tv.miroro.play.R
import tv.miroro.play.data.bean.PlayListBean
import tv.miroro.play.kotlin.displayUrl
import tv.miroro.zues.utils.AppUtils
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.fresco.Resize

class PassViewHolder(private val view: View, val listener: OnPlayItemClickListener<PlayListBean>?) : RecyclerView.ViewHolder(view) {

    /**
     * Holds the last bean passed to bind. It stays null until the first bind, so taps before then
     * are dropped.
     */
    private var bean: PlayListBean? = null

    private var titleView: TextView? = view.findViewById(R.id.tvtitle)
    /**
     * Taken from the title view and used in bind to load and size the coin icon.
     */
    private var context: Context? = titleView?.context
    private var priceView: TextView? = view.findViewById(R.id.tvprice)
    private var setPriceView: TextView? = view.findViewById(R.id.tvsetprice)
    private var editView: TextView? = view.findViewById(R.id.tvedit)
    private var openCloseView: TextView? = view.findViewById(R.id.tvopenoclose)
    private var gameIconView: FrescoThumbnailView? = view.findViewById(R.id.gameicon)

    init {
        setPriceView?.setOnClickListener {
            bean?.let {
                listener!!.onItemClick(setPriceView, it)
            }
        }
        editView?.setOnClickListener {
            bean?.let {
                listener!!.onItemClick(editView, it)
            }
        }
        openCloseView?.setOnClickListener {
            bean?.let {
                listener!!.onItemClick(openCloseView, it)
            }
        }
    }

    fun bind(bean: PlayListBean) {
        this.bean = bean
        titleView?.let { it.text = bean.slogan }
        gameIconView?.let { displayUrl(it, bean.image, Resize.icon.size, Resize.icon.size) }
        val price = bean.price
        // A price that is null, empty or starts with "0" counts as unset. For example, "12" shows
        // as "12/" followed by the unit with a coin icon, while "0" shows the unset text.
        if (price != null && price.isNotEmpty() && !price.startsWith("0")) {
            priceView?.text = bean.price + "/" + bean.unit
            priceView?.setTextColor(Color.parseColor("#FF5959"))
            val drawable = ContextCompat.getDrawable(context!!, R.drawable.play_icon_coin)!!
            // setCompoundDrawables draws using the drawable's own bounds, so the icon is sized to
            // 15 dp square first.
            drawable.setBounds(0, 0, AppUtils.dpToPx(context, 15f), AppUtils.dpToPx(context, 15f))
            priceView?.setCompoundDrawables(drawable, null, null, null)
            setPriceView?.setText(R.string.play_str_play_list_modify_price)
        } else {
            priceView?.setText(R.string.play_str_no_set_ptice)
            priceView?.setTextColor(Color.parseColor("#888888"))
            // Clears any coin icon a recycled row still carries from an earlier priced bean.
            priceView?.setCompoundDrawables(null, null, null, null)
            setPriceView?.setText(R.string.play_str_play_list_set_price)
        }

        // Only -1 and 0 restyle the toggle. Any other value leaves the text, background and color
        // from the row's previous bind.
        when (bean.show) {
            -1 -> {
                openCloseView?.setText(R.string.play_str_open_play_order)
                openCloseView?.setBackgroundResource(R.drawable.play_bg_play_list_open)
                openCloseView?.setTextColor(Color.WHITE)
            }
            0 -> {
                openCloseView?.setText(R.string.play_str_close_play_order)
                openCloseView?.setBackgroundResource(R.drawable.play_bg_play_list_button)
                openCloseView?.setTextColor(Color.parseColor("#484848"))
            }
        }
    }
}
