/*
 * Shows the allowed price range for one PlayListBean, checks the entered price and unit, and
 * submits them through PlayApi.setPrice. The entered whole number is multiplied by 1000 before it
 * is compared with lowPrice and highPrice and sent. On success the bean is updated, and a
 * MyPlayListEvent carrying the bean and its list position is posted through BusProvider. Other
 * clicks go to the ClickListener, which SetPriceDialog uses to dismiss itself.
 */
package tv.miroro.play.ui.playlist

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.json.JSONObject
import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.play.R
import tv.miroro.play.data.bean.PlayListBean
import tv.miroro.play.data.event.MyPlayListEvent
import tv.miroro.play.ui.base.BaseFragment
import tv.miroro.play.utils.PlayApi
import tv.miroro.zues.eventbus.BusProvider
import tv.miroro.zues.utils.T

class SetPriceContentFragment : BaseFragment(), View.OnClickListener {


    /**
     * Receives every click other than tvSure; while this is null, those clicks are ignored.
     */
    private var clickListener: ClickListener? = null
    private var bean: PlayListBean? = null

    /**
     * Row index that is echoed back in MyPlayListEvent; it stays -1 until the arguments are read.
     */
    private var position: Int = -1

    companion object {
        fun newInstance(bean: PlayListBean, position: Int): SetPriceContentFragment {
            val fragment = SetPriceContentFragment()
            val args = Bundle()
            args.putParcelable("bean", bean)
            args.putInt("position", position)
            fragment.arguments = args
            return fragment
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing bean, or one of another type, leaves bean null, which disables both the
            // range text and submitPrice.
            bean = it.getParcelable<Parcelable>("bean") as? PlayListBean
            position = it.getInt("position")
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_dialog_view_set_price_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSure).setOnClickListener(this)
        showPriceRange()
    }

    private fun showPriceRange() {
        bean?.let {
            // The bounds are divided by 1000, so they read in the same units the user types.
            requireView().findViewById<TextView>(R.id.tvPirceRange).setText(String.format(getString(R.string.play_set_pricerange), (it.lowPrice / 1000).toString() + "千－" + (it.highPrice / 1000).toString() + "千"))
        }
    }

    fun setClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }

    interface ClickListener {
        fun onResult(actionId: Int?)
    }

    override fun onClick(v: View?) {
        // Only ivClose and tvSure get this listener, so the else branch forwards the close tap.
        if (v?.id == R.id.tvSure) {
            submitPrice()
        } else {
            clickListener?.onResult(v?.id)
        }
    }

    fun submitPrice() {
        // The nested lets need both inputs to exist and bean to be set; the innermost it is the
        // bean.
        view?.findViewById<EditText>(R.id.etprice)?.let {
            view?.findViewById<EditText>(R.id.etpriceunit)?.let {
                bean?.let {
                    val price = requireView().findViewById<EditText>(R.id.etprice).text.trim().toString()
                    if (price.isEmpty()) {
                        T.show("请输入合理价格!")
                        return
                    }
                    // For example, typing 12 gives 12000, which is accepted only if lowPrice <=
                    // 12000 <= highPrice.
                    val priceL = price.toLong() * 1000
                    val unit = requireView().findViewById<EditText>(R.id.etpriceunit).text.trim().toString()
                    if (unit.isEmpty()) {
                        T.show("单位不能为空!")
                        return
                    }
                    if (priceL < it.lowPrice || priceL > it.highPrice) {
                        T.show("请输入合理价格!")
                        return
                    }
                    PlayApi.setPrice(it.gamemateId, priceL, unit, object : JsonCallbackWrapper() {
                        override fun callStart() {
                            // The button is disabled first, so repeat taps cannot send duplicate
                            // requests while this one is pending.
                            requireView().findViewById<TextView>(R.id.tvSure).isClickable = false
                            if (isViewDestroyed()) {
                                return
                            }
                        }

                        override fun callSuccess(respString: String?, result: JSONObject?) {
                            view?.findViewById<TextView>(R.id.tvSure)?.isClickable = true
                            if (isViewDestroyed()) {
                                return
                            }
                            // bean is non-null here because the request is sent only from inside
                            // bean?.let, and the field is set only in onCreate.
                            bean!!.price = priceL.toString()
                            bean!!.unit = unit
                            // Posts type 0 with the updated bean and the row position given at
                            // creation.
                            BusProvider.post(MyPlayListEvent(0, bean, position))
                        }

                        override fun callFail(code: Int, tip: String?, url: String?) {
                            // The button is re-enabled through the nullable view because the
                            // callback may arrive after the view is gone.
                            view?.findViewById<TextView>(R.id.tvSure)?.isClickable = true
                            if (isViewDestroyed()) {
                                return
                            }
                            T.show(tip)
                        }
                    })
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
