/*
 * Shows one order and the actions its viewer may take, as the view of OrderDetailPresenter, which
 * loads the order and calls back showStatus, showApiError, updateOrderDetail and the per-action
 * result methods. Bus event 10 carries an updated OrderInfo and event 11 a rating result, and both
 * go to the presenter. updateOrderDetail redraws the state text, the info rows, the other party
 * with the rating, and the footer buttons from one OrderBean.
 */
package tv.miroro.play.ui.order

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jalvebex.miroro.widget.EmptyLoadingView
import com.jalvebex.miroro.widget.PageStatus
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Play
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.im.client.bean.OrderInfo
import tv.miroro.play.R
import tv.miroro.play.data.bean.OrderBean
import tv.miroro.play.data.event.Event
import tv.miroro.play.kotlin.getStringOrDefault
import tv.miroro.zues.eventbus.BusProvider
import tv.miroro.zues.utils.T

/**
 * One order (extra orderId), driven by OrderDetailPresenter. The game-mate (role 2) receives or
 * rejects a waiting order and asks to start an accepted one now; the player cancels a waiting or
 * accepted order, finishes one in progress and rates a finished one.
 */
class OrderDetailActivity : FragmentActivity(), View.OnClickListener {

    /**
     * Set in onCreate before any click or reload can reach it.
     */
    lateinit var presenter: OrderDetailPresenter
        private set

    /**
     * Every footer button; footer shows a subset of these and hides the rest.
     */
    private val footerIds = intArrayOf(R.id.tvAccept, R.id.tvReject, R.id.tvCancel, R.id.tvStartNow, R.id.tvFinish, R.id.tvRate, R.id.tvComplain)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.play_activity_order_detail)
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvTitle).setText(R.string.play_im_order_detail)
        footerIds.forEach { findViewById<View>(it).setOnClickListener(this) }
        // The lambda reads presenter only when reload is pressed, which is after onCreate has set
        // it.
        findViewById<EmptyLoadingView>(R.id.emptyView).setReloadListener { presenter.getOrderDetail() }
        presenter = OrderDetailPresenter(intent.getStringExtra("orderId") ?: "")
        // The view is attached and the bus registered before the first request, so neither its
        // result nor later events are lost.
        presenter.attachView(this)
        BusProvider.register(this)
        presenter.getOrderDetail()
    }

    override fun onDestroy() {
        // Unregistered before detaching, so no event reaches a presenter without a view.
        BusProvider.unregister(this)
        presenter.detachView()
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: Event) {
        if (isFinishing) return
        when (event.what) {
            10 -> (event.obj as? OrderInfo)?.let { presenter.updateOrder(it) }
            11 -> (event.obj as? Pair<*, *>)?.let { presenter.applyEvaluation(it) }
        }
    }

    fun showStatus(status: Int) {
        val emptyView = findViewById<EmptyLoadingView>(R.id.emptyView)
        // Status 2 hides the overlay; any other status shows the overlay with that status.
        if (status == 2) {
            emptyView.visibility = View.GONE
        } else {
            emptyView.visibility = View.VISIBLE
            emptyView.showView(status)
        }
    }

    fun showApiError(fullScreen: Boolean, code: Int, msg: String?) {
        if (fullScreen) {
            // Only a full-screen error replaces the page, while the toast appears in either case
            // whenever there is a message.
            showStatus(PageStatus.fromErrorCode(code))
        }
        if (!msg.isNullOrEmpty()) {
            T.show(msg)
        }
    }

    fun updateOrderDetail(order: OrderBean) {
        findViewById<TextView>(R.id.tvOrderState).text = stateText(order.state)
        val info = findViewById<LinearLayout>(R.id.llOrderInfo)
        // Rows are cleared first, so a redraw after an action or event does not repeat them.
        info.removeAllViews()
        order.meta?.orderInfo?.forEach {
            info.addView(TextView(this).apply { text = "${it.name}: ${it.value}" })
        }
        player(order)
        footer(order)
    }

    private fun stateText(state: Int?): String {
        // All negative states share one text, and null and anything above 2 fall to the last text.
        val res = when (state) {
            -3, -2, -1 -> R.string.play_order_status_6
            0 -> R.string.play_list_state1
            1 -> R.string.play_list_state2
            2 -> R.string.play_list_state3
            else -> R.string.play_list_state8
        }
        return getString(res)
    }

    /**
     * The other party and the rating.
     */
    fun player(order: OrderBean) {
        // A game-mate (role 2) sees the player; any other role sees the game-mate.
        val other = if (order.role == 2) order.player else order.gamemate
        findViewById<TextView>(R.id.tvPlayer).text = other?.nickname ?: ""
        val evaluation = order.evaluation
        findViewById<TextView>(R.id.tvEvaluation).apply {
            visibility = if (evaluation == null) View.GONE else View.VISIBLE
            // Shown as star, then content, e.g. star 5 and "good" give "5: good"; a missing star
            // shows 0.
            text = evaluation?.let { "${it.star ?: 0}: ${it.content ?: ""}" }
        }
    }

    /**
     * The actions open to this role in this state.
     */
    fun footer(order: OrderBean) {
        // For example, a player with state 2 gets Finish and Complain, a game-mate with state 1
        // gets only Start now, and a null state shows no button.
        val gamemate = order.role == 2
        val state = order.state
        val shown = HashSet<Int>()
        if (gamemate) {
            if (state == 0) shown.addAll(listOf(R.id.tvAccept, R.id.tvReject))
            if (state == 1) shown.add(R.id.tvStartNow)
        } else {
            if (state == 0 || state == 1) shown.add(R.id.tvCancel)
            if (state == 2) shown.add(R.id.tvFinish)
            if (state != null && state >= 3) shown.add(R.id.tvRate)
        }
        // Complaints are open to both roles from state 2 on.
        if (state != null && state >= 2) shown.add(R.id.tvComplain)
        footerIds.forEach { findViewById<View>(it).visibility = if (it in shown) View.VISIBLE else View.GONE }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvAccept -> presenter.acceptOrder()
            R.id.tvReject -> presenter.rejectOrder()
            R.id.tvCancel -> presenter.cancelOrder()
            R.id.tvStartNow -> presenter.applyStartNow()
            R.id.tvFinish -> presenter.finishOrder()
            R.id.tvRate -> {
                // Nothing opens before the order has loaded.
                val order = presenter.orderBean ?: return
                val evaluation = order.evaluation
                // Passes 1 when the order has no evaluation yet, and 2 along with the existing
                // one.
                OrderRatingDialog.newInstance(if (evaluation == null) 1 else 2, presenter.orderId, evaluation)
                        .show(supportFragmentManager, "OrderRatingDialog")
            }
            R.id.tvComplain -> Router.services().get(Play::class.java)?.openOrderComplain(this, presenter.orderId)
        }
    }

    private fun onAction(success: Boolean, msg: String?, done: Int, failed: Int) {
        if (success) {
            T.show(done)
            // On success the page is redrawn from the presenter's current orderBean. On failure
            // the server message is shown, or the given failure text when there is none.
            presenter.orderBean?.let { updateOrderDetail(it) }
        } else {
            T.show(getStringOrDefault(msg, failed))
        }
    }

    fun acceptOrder(success: Boolean, code: Int, msg: String?) = onAction(success, msg, R.string.play_accept_order_success, R.string.play_accept_order_failure)

    fun rejectOrder(success: Boolean, code: Int, msg: String?) = onAction(success, msg, R.string.play_reject_order_success, R.string.play_reject_order_failure)

    fun cancelOrder(success: Boolean, code: Int, msg: String?) = onAction(success, msg, R.string.play_operation_success, R.string.play_operation_failure)

    fun finishOrder(success: Boolean, code: Int, msg: String?) = onAction(success, msg, R.string.play_operation_success, R.string.play_operation_failure)

    fun applyStartNow(success: Boolean, code: Int, msg: String?) = onAction(success, msg, R.string.play_operation_success, R.string.play_operation_failure)
}
