/*
 * Shows a pull-to-refresh, paged list of orders of one order type, backed by the presenter's
 * orderItems list. Each row shows the game area and rank, the game name, a coloured price line,
 * the start time and a status label chosen from the order's state. onCreate reads the type and
 * builds the presenter, onCreateView attaches the presenter, and onViewCreated wires the adapter
 * and listeners and requests the first page. refreshList redraws the rows and, when there are
 * items, starts a one-second ticker. The ticker counts down state-0 orders in place and redraws
 * only their status text. Refresh, reload and onDestroyView dispose the ticker so only one runs at
 * a time.
 */
package tv.miroro.play.ui.mine

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.play_fragment_orderlist.*
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Play
import tv.miroro.play.R
import tv.miroro.play.data.bean.OrderDetailBean
import tv.miroro.play.kotlin.dpToPx
import tv.miroro.play.kotlin.formatCountdown
import tv.miroro.play.kotlin.getDrawableById
import tv.miroro.play.kotlin.getStringById
import tv.miroro.play.ui.base.BaseFragment
import tv.miroro.play.ui.mine.presenter.PlayOrderListPresenter
import tv.miroro.zues.utils.FormatUtils
import tv.miroro.zues.utils.T
import tv.miroro.zues.utils.Utils
import tv.miroro.zues.widget.adapterview.LoadMoreListener
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.PullToRefreshListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter
import tv.miroro.zues.widget.spanny.Spanny
import tv.miroro.zues.widget.spanny.VerticalImageSpan

class PlayOrderListFragment : BaseFragment() {
    /**
     * Created in onCreate. Its orderItems list is both the adapter's backing list and the data
     * that tickCountdowns mutates; the private setter keeps replacement inside the fragment.
     */
    var presenter: PlayOrderListPresenter? = null
        private set
    private var adapter: CommonRecyclerViewAdapter<OrderDetailBean>? = null
    /**
     * Set when a pull-to-refresh starts and cleared on load state 2; while it is set, load state 1
     * leaves the list on screen.
     */
    private var refreshing: Boolean = false
    /**
     * Holds at most one running countdown; every path that starts a new list load disposes it
     * first.
     */
    private var countDownDisposable: Disposable? = null
    private var grayColor = 0
    private var greenColor = 0
    /**
     * Stays 1 only when the fragment has no arguments. In appendOrderStatus, the value 1 selects
     * one set of labels and any other value selects the second set.
     */
    private var orderType = 1

    // 是否仍处于首次加载，点击重新加载时重置
    private var initialLoad = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // Bundle.getInt returns 0 for a missing key, so a bundle without "type" yields 0, not
            // the default 1.
            orderType = args.getInt("type")
        }
        presenter = PlayOrderListPresenter()
        presenter?.page = orderType
        grayColor = Color.parseColor("#888888")
        greenColor = Color.parseColor("#00A699")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.play_fragment_orderlist, container, false)
        // Attached before onViewCreated issues the first data request.
        presenter?.attach(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The 10dp top padding with clipToPadding off keeps a gap above the first row while
        // letting rows scroll through it instead of being clipped.
        opderRv.innerRecyclerView.setPadding(0, dpToPx(10f), 0, 0)
        opderRv.innerRecyclerView.clipToPadding = false
        opderRv.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        // The click handler looks the order up by position in the same presenter list. If the Play
        // service or the order is missing, a null id or no call results.
        adapter = object : CommonRecyclerViewAdapter<OrderDetailBean>(presenter?.orderItems, R.layout.play_item_order_detail, OnItemClickListener { _, position ->
            val play = Router.instance().getService(Play::class.java)
            play?.openOrderDetail(activity, presenter?.orderItems?.get(position)?.orderId)
        }) {
            override fun bind(holder: CommonRecyclerViewAdapter.ViewHolder?, bean: OrderDetailBean?) {
                val tvGameAreaName = holder?.getView<TextView>(R.id.tvGameAreaName)
                val tvGameRankName = holder?.getView<TextView>(R.id.tvGameRankName)
                // The view is hidden for a null bean or an empty name, so a recycled holder never
                // keeps stale text; otherwise the label string is prefixed.
                if (bean?.gameAreaName.isNullOrEmpty()) {
                    tvGameAreaName?.visibility = View.GONE
                } else {
                    tvGameAreaName?.visibility = View.VISIBLE
                    tvGameAreaName?.text = getStringById(R.string.play_str_gamearea) + bean?.gameAreaName
                }
                if (bean?.gameRankName.isNullOrEmpty()) {
                    tvGameRankName?.visibility = View.GONE
                } else {
                    tvGameRankName?.visibility = View.VISIBLE
                    tvGameRankName?.text = getStringById(R.string.play_str_gamerank) + bean?.gameRankName
                }
                holder?.setText(R.id.tvGameName, bean?.gameName)
                //region 价格
                val priceSpanny = Spanny()
                val span1 = ForegroundColorSpan(Color.parseColor("#FF5959"))
                priceSpanny.append(getStringById(R.string.play_str_price))

                val coinDrawable = getDrawableById(R.drawable.play_icon_coin_new)!!
                coinDrawable.setBounds(0, 0, coinDrawable.intrinsicWidth, coinDrawable.intrinsicHeight)
                val verticalSpan = VerticalImageSpan(coinDrawable)
                priceSpanny.append("", verticalSpan)
                // Offsets are taken before each append, so each colour span covers only the text
                // appended after that point.
                val detailPriceStart = priceSpanny.length
                priceSpanny.append(getString(R.string.play_str_detail_price, FormatUtils.formatPrice(bean?.price)))
                // Only the detail price after the coin image is red; the label and image before it
                // stay uncoloured.
                priceSpanny.setSpan(span1, detailPriceStart, priceSpanny.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                val countColorStart = priceSpanny.length

                priceSpanny.append("  ").append(getString(R.string.play_str_unitprice, FormatUtils.formatPrice(bean?.unitPrice), bean?.unit))
                priceSpanny.append("  ").append(getString(R.string.play_str_counts, bean?.count))

                // Gray runs from the end of the red price to the end, covering the unit price, the
                // count and their two-space separators.
                priceSpanny.setSpan(ForegroundColorSpan(grayColor), countColorStart, priceSpanny.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

                holder?.setSpannableText(R.id.tvPrice, priceSpanny)
                //endregion

                holder?.setText(R.id.tvTime, getString(R.string.play_str_starttime, FormatUtils.formatTime(Utils.parseLong(bean?.startTime))))

                // 状态
                val statusSpanny = Spanny()
                // Negative states share one gray label, and 1 and 2 get fixed green labels. States
                // 3–6 go to appendOrderStatus, and any other value leaves the span empty, blanking
                // the status view.
                when (Utils.parseInt(bean?.state)) {
                    -3, -2, -1 -> {
                        statusSpanny.append(getStringById(R.string.play_order_status_6))
                        statusSpanny.setSpan(ForegroundColorSpan(grayColor), 0, statusSpanny.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                    0 -> {
                        // remainTimestamp is a millisecond string truncated to whole seconds, e.g.
                        // "65400" → 65. At 0 or below, only the label is shown.
                        val startPlayCd = Utils.parseLong(bean?.remainTimestamp) / 1000
                        statusSpanny.append(getStringById(R.string.play_list_state1))
                        if (startPlayCd > 0) {
                            statusSpanny.append(" ").append(formatCountdown(startPlayCd))
                        }

                        statusSpanny.setSpan(ForegroundColorSpan(greenColor), 0, statusSpanny.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                    1 -> {
                        statusSpanny.append(getStringById(R.string.play_list_state2))
                        statusSpanny.setSpan(ForegroundColorSpan(greenColor), 0, statusSpanny.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                    2 -> {
                        statusSpanny.append(getStringById(R.string.play_list_state3))
                        statusSpanny.setSpan(ForegroundColorSpan(greenColor), 0, statusSpanny.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                    3, 4, 5, 6 -> {
                        appendOrderStatus(bean!!, statusSpanny)
                    }
                }
                holder?.setSpannableText(R.id.tvOrderStatus, statusSpanny)
            }

            //倒计时局部刷新
            override fun onBindViewHolder(holder: CommonRecyclerViewAdapter.ViewHolder, position: Int, payloads: MutableList<Any?>) {
                if (payloads.isEmpty()) {
                    super.onBindViewHolder(holder, position)
                } else {
                    val timeLong = payloads[0]
                    val spanny = Spanny()
                    val span = ForegroundColorSpan(Color.parseColor("#00A699"))
                    spanny.append(getStringById(R.string.play_order_player_top_placed_nopoint))
                    // Like bind, a payload of 0 shows the label without a time.
                    if (timeLong as Long > 0) {
                        spanny.append(" ").append(formatCountdown(timeLong))
                    }
                    spanny.setSpan(span, 0, spanny.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    holder.setSpannableText(R.id.tvOrderStatus, spanny)
                }

            }
        }
        opderRv.setAdapter(adapter)
        // The ticker is disposed so it stops decrementing items in a list that is about to be
        // reloaded. refreshing keeps load state 1 from hiding the list under the refresh
        // indicator.
        opderRv.setPullToRefreshListener(PullToRefreshListener {
            refreshing = true
            countDownDisposable?.dispose()
            countDownDisposable = null
            presenter?.requestListData(true)
        })
        opderRv.setLoadMoreListener(LoadMoreListener {
            // false asks for the next page rather than a reload from the start.
            presenter?.requestListData(false)
        })
        emptyView.setReloadListener {
            // Restoring initialLoad makes the next load state 1 show the full-screen loading view
            // again.
            initialLoad = true
            countDownDisposable?.dispose()
            countDownDisposable = null
            presenter?.requestListData(true)
        }
        // The first request is sent only after the adapter and listeners are in place.
        presenter?.requestListData(true)
    }

    fun refreshList() {
        adapter?.notifyDataSetChanged()
        // A null presenter or null list makes the chain null, and null != false is true, so it
        // shows empty-page state 6 just like an empty list.
        if (presenter?.orderItems?.isNullOrEmpty() != false) {
            showLoadState(6)
        } else {
            countDown()
        }
    }

    /**
     * Load states: 1 loading, 2 loaded, 3–6 emptyView variants (6 is the empty page), 7 no more
     * data, 8 more data.
     */
    override fun showLoadState(loadState: Int) {
        when (loadState) {
            1 -> {
                if (refreshing) {
                    return
                }
                // initialLoad is cleared on the first state 2, so later loads, such as load-more,
                // keep the list visible instead of covering it.
                if (initialLoad) {
                    opderRv.visibility = View.GONE
                    emptyView.showView(1)
                }
            }

            2 -> {//加载完毕
                if (refreshing) {
                    opderRv.completeRefresh()
                    refreshing = false
                }
                // After this, only the reload listener can bring back the full-screen loading
                // view.
                initialLoad = false
                opderRv.onFinishLoadMore()
                opderRv.visibility = View.VISIBLE
                emptyView.visibility = View.GONE
            }

            3, 4, 5, 6 -> {//6空页面
                opderRv.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
                emptyView.showView(loadState)
            }

            7 -> {//没有更多数据
                T.show(context, R.string.play_str_nomoredata)
                opderRv.setHasMoreItems(false)
            }

            8 -> {//有更多数据
                opderRv.setHasMoreItems(true)
            }
        }
    }

    private fun countDown() {
        countDownDisposable?.dispose()
        countDownDisposable = null
        // Emits 600 values at one-second spacing after a one-second delay, so the countdown stops
        // after ten minutes even if orders are still counting. Ticks are handled on the main
        // thread because they touch the adapter, and errors are ignored.
        countDownDisposable = Flowable.intervalRange(0L, 10 * 60, 1, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> {
                    val items = tickCountdowns()
                    // Stops early once a tick finds no state-0 order left to decrement.
                    if (items <= 0) {
                        countDownDisposable?.dispose()
                        countDownDisposable = null
                    }
                }, Consumer<Throwable> { })
    }

    // 返回本次仍在倒计时的订单数
    private fun tickCountdowns(): Int {
        var ticking = 0
        if (presenter?.orderItems?.isNullOrEmpty() == false) {
            presenter?.orderItems?.forEachIndexed { index, bean ->
                if (Utils.parseInt(bean?.state) == 0) {
                    // Example: "3000" → 3 − 1 = 2, stored as "2000" with payload 2. "1500" → 1 − 1
                    // = 0, stored as "0" and still counted. On the next tick, 0 − 1 = −1, so that
                    // order is no longer updated or counted.
                    val newCd = Utils.parseLong(bean?.remainTimestamp) / 1000 - 1
                    if (newCd >= 0) {
                        ticking++
                        bean?.remainTimestamp = "${newCd * 1000}"
                        adapter?.notifyItemChanged(index, newCd)
                    }
                }
            }
        }
        return ticking
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter and ticker are released with the view, so no tick touches the adapter
        // after the view is gone.
        presenter?.destroy()
        countDownDisposable?.dispose()
        countDownDisposable = null
    }

    /**
     * Appends one coloured label for states 3–6. The label depends on whether orderType is 1, then
     * on evaluationState: for type 1 with state 3, −1 gives green state7 and anything else gray
     * state8. For other types with states 3, 4 and 6, 0 gives state8 and non-zero gives state11.
     */
    private fun appendOrderStatus(bean: OrderDetailBean, statusSpanny: Spanny) {
        when (Utils.parseInt(bean.state)) {
            3 -> {
                if (orderType == 1) {
                    if (bean.evaluationState != -1) {
                        statusSpanny.append(getStringById(R.string.play_list_state8), ForegroundColorSpan(grayColor))
                    } else {
                        statusSpanny.append(getStringById(R.string.play_list_state7), ForegroundColorSpan(greenColor))
                    }
                } else {
                    if (bean.evaluationState != 0) {
                        statusSpanny.append(getStringById(R.string.play_list_state11), ForegroundColorSpan(grayColor))
                    } else {
                        statusSpanny.append(getStringById(R.string.play_list_state8), ForegroundColorSpan(grayColor))
                    }
                }
            }

            4 -> {
                if (orderType == 1) {
                    statusSpanny.append(getStringById(R.string.play_list_state4), ForegroundColorSpan(greenColor))
                } else {
                    if (bean.evaluationState != 0) {
                        statusSpanny.append(getStringById(R.string.play_list_state11), ForegroundColorSpan(grayColor))
                    } else {
                        statusSpanny.append(getStringById(R.string.play_list_state8), ForegroundColorSpan(grayColor))
                    }
                }
            }

            5 -> {
                if (orderType == 1) {
                    statusSpanny.append(getStringById(R.string.play_list_state5), ForegroundColorSpan(grayColor))
                } else {
                    statusSpanny.append(getStringById(R.string.play_list_state10), ForegroundColorSpan(grayColor))
                }
            }

            6 -> {
                if (orderType == 1) {
                    statusSpanny.append(getStringById(R.string.play_list_state6), ForegroundColorSpan(grayColor))
                } else {
                    if (bean.evaluationState != 0) {
                        statusSpanny.append(getStringById(R.string.play_list_state11), ForegroundColorSpan(grayColor))
                    } else {
                        statusSpanny.append(getStringById(R.string.play_list_state8), ForegroundColorSpan(grayColor))
                    }
                }
            }
        }

    }

    companion object {
        /**
         * Stores the type under "type", the key onCreate reads back into orderType and
         * presenter.page.
         */
        fun newInstance(type: Int): PlayOrderListFragment {
            val fragment = PlayOrderListFragment()
            val args = Bundle()
            args.putInt("type", type)
            fragment.arguments = args
            return fragment
        }
    }
}
