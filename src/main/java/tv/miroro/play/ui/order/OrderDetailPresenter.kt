/*
 * Loads one order by id, keeps the parsed result in orderBean, and sends the order's
 * state-changing actions (accept, reject, cancel, finish, apply to start now) to the server,
 * reporting each outcome to the attached detail screen. An action can write its returned state
 * into the cached order only after getOrderDetail has succeeded, because each one updates
 * orderBean only when it is non-null. Pushed changes arrive through updateOrder and
 * applyEvaluation. Both act only when the incoming id matches this order, and they change the
 * cached instance in place.
 */
package tv.miroro.play.ui.order

import android.os.SystemClock
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.im.client.bean.OrderInfo
import tv.miroro.internal.core.base.Objects
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.Evaluation
import tv.miroro.play.data.bean.OrderBean
import tv.miroro.play.ui.base.BasePresenter
import tv.miroro.play.utils.PlayApi
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.Utils

class OrderDetailPresenter(val orderId: String) : BasePresenter<OrderDetailActivity>() {
    /**
     * Null until the first successful getOrderDetail. Action results, updateOrder and
     * applyEvaluation then change this same instance rather than replacing it.
     */
    var orderBean: OrderBean? = null
    val orderInfoItems: MutableList<OrderBean.OrderInfoItem> = ArrayList()
    /**
     * Set from SystemClock.elapsedRealtime() on a successful detail load and on a successful
     * applyStartNow. It stays 0 until one of those happens.
     */
    var lastActionTime: Long = 0L
    /**
     * Built once and shared by all five action callbacks, whose server reply carries the new order
     * state as a string in data.
     */
    private val stringType = object : TypeToken<Response<String>>() {}.type

    fun getOrderDetail() {
        PlayApi.getOrder(orderId, object : JsonCallbackWrapper() {
            override fun callSuccess(json: String?, jsonObject: JSONObject?) {
                if (!isViewAttached()) {
                    return
                }
                val resp = JsonUtils.fromJson<Response<OrderBean>>(json, object : TypeToken<Response<OrderBean>>() {}.type)
                // If parsing fails or data is missing, control falls through to callFailure with
                // code -1 and the server's message, so the view shows an API error instead of
                // binding nothing.
                if (resp?.data != null) {
                    // Time since boot, deep sleep included, rather than wall-clock time, so device
                    // clock changes do not shift the reference point; it is refreshed on each
                    // successful load.
                    lastActionTime = SystemClock.elapsedRealtime()
                    orderBean = resp.data
                    // showStatus gets 1 from callStart when the request begins and 2 here, before
                    // the detail is bound.
                    getView()?.showStatus(2)
                    val view = getView()
                    if (view != null) {
                        view.updateOrderDetail(orderBean!!)
                        return
                    }
                }
                // also reached when the view is gone after a successful response
                callFailure(-1, resp?.message, json)
            }

            override fun callFailure(code: Int, message: String?, detail: String?) {
                if (!isViewAttached()) {
                    return
                }
                getView()?.showApiError(true, code, message)
            }

            override fun callStart() {
                getView()?.showStatus(1)
            }
        })
    }

    fun acceptOrder() {
        PlayApi.receiveOrder(orderId, object : JsonCallbackWrapper() {
            override fun callSuccess(json: String?, jsonObject: JSONObject?) {
                if (!isViewAttached()) {
                    return
                }
                val resp = JsonUtils.fromJson<Response<String>>(json, stringType)
                // -9999 is the fallback for data that cannot be read as an integer. For example,
                // data "3" yields state 3, which is stored in orderBean and reported as success;
                // null or "abc" yields -9999, and the view gets failure code -1 with an empty
                // message.
                val state = Utils.parseInt(resp?.data, -9999)
                if (state != -9999) {
                    orderBean?.state = state
                    getView()?.acceptOrder(true, 0, "")
                } else {
                    getView()?.acceptOrder(false, -1, "")
                }
            }

            override fun callStart() {
            }

            override fun callFailure(code: Int, message: String?, detail: String?) {
                // Passes the transport's code and message straight to the view as a failed accept,
                // leaving orderBean untouched.
                getView()?.acceptOrder(false, code, message)
            }
        })
    }

    /**
     * Handles the reply like acceptOrder does: the string data becomes the new state, and an
     * unreadable value reports failure code -1.
     */
    fun rejectOrder() {
        PlayApi.rejectOrder(orderId, object : JsonCallbackWrapper() {
            override fun callSuccess(json: String?, jsonObject: JSONObject?) {
                if (!isViewAttached()) {
                    return
                }
                val resp = JsonUtils.fromJson<Response<String>>(json, stringType)
                val state = Utils.parseInt(resp?.data, -9999)
                if (state != -9999) {
                    orderBean?.state = state
                    getView()?.rejectOrder(true, 0, "")
                } else {
                    getView()?.rejectOrder(false, -1, "")
                }
            }

            override fun callStart() {
            }

            override fun callFailure(code: Int, message: String?, detail: String?) {
                getView()?.rejectOrder(false, code, message)
            }
        })
    }

    /**
     * Handles the reply like acceptOrder does, reporting through the view's cancelOrder.
     */
    fun cancelOrder() {
        PlayApi.cancelOrder(orderId, object : JsonCallbackWrapper() {
            override fun callSuccess(json: String?, jsonObject: JSONObject?) {
                if (!isViewAttached()) {
                    return
                }
                val resp = JsonUtils.fromJson<Response<String>>(json, stringType)
                val state = Utils.parseInt(resp?.data, -9999)
                if (state != -9999) {
                    orderBean?.state = state
                    getView()?.cancelOrder(true, 0, "")
                } else {
                    getView()?.cancelOrder(false, -1, "")
                }
            }

            override fun callStart() {
            }

            override fun callFailure(code: Int, message: String?, detail: String?) {
                getView()?.cancelOrder(false, code, message)
            }
        })
    }

    /**
     * Handles the reply like acceptOrder does, reporting through the view's finishOrder.
     */
    fun finishOrder() {
        PlayApi.finishOrder(orderId, object : JsonCallbackWrapper() {
            override fun callSuccess(json: String?, jsonObject: JSONObject?) {
                if (!isViewAttached()) {
                    return
                }
                val resp = JsonUtils.fromJson<Response<String>>(json, stringType)
                val state = Utils.parseInt(resp?.data, -9999)
                if (state != -9999) {
                    orderBean?.state = state
                    getView()?.finishOrder(true, 0, "")
                } else {
                    getView()?.finishOrder(false, -1, "")
                }
            }

            override fun callStart() {
            }

            override fun callFailure(code: Int, message: String?, detail: String?) {
                getView()?.finishOrder(false, code, message)
            }
        })
    }

    fun applyStartNow() {
        PlayApi.applyStartNow(orderId, object : JsonCallbackWrapper() {
            override fun callSuccess(json: String?, jsonObject: JSONObject?) {
                if (!isViewAttached()) {
                    return
                }
                val resp = JsonUtils.fromJson<Response<String>>(json, stringType)
                val state = Utils.parseInt(resp?.data, -9999)
                if (state != -9999) {
                    orderBean?.state = state
                    // Sets forbidApplyTime to 10 * 60 * 1000 = 600000 ms and re-stamps
                    // lastActionTime, so both are updated in memory without a reload. If meta is
                    // null, only the state and the timestamp change.
                    orderBean?.meta?.forbidApplyTime = 10 * 60 * 1000L
                    lastActionTime = SystemClock.elapsedRealtime()
                    getView()?.applyStartNow(true, 0, "")
                } else {
                    getView()?.applyStartNow(false, -1, "")
                }
            }

            override fun callStart() {
            }

            override fun callFailure(code: Int, message: String?, detail: String?) {
                getView()?.applyStartNow(false, code, message)
            }
        })
    }

    /**
     * Ignores the push when no order is cached or the id differs. remainFinishTime is copied only
     * when the new state is 2 and the cached meta exists, and it becomes null if the push carries
     * no meta.
     */
    fun updateOrder(orderInfo: OrderInfo) {
        val orderBean = this.orderBean ?: return
        if (Objects.equal(orderInfo.id, orderBean.orderId)) {
            orderBean.state = orderInfo.state
            if (orderInfo.state == 2 && orderBean.meta != null) {
                orderBean.meta?.remainFinishTime = orderInfo.meta?.remainFinishTime
            }
            getView()?.updateOrderDetail(orderBean)
        }
    }

    /**
     * Expects a Pair of an order id String and an Evaluation. Other types, no cached order, or a
     * different id leave everything unchanged, and a match refreshes only the player and footer
     * parts of the view.
     */
    fun applyEvaluation(pair: Pair<*, *>) {
        val orderId = pair.first as? String ?: return
        val eva = pair.second as? Evaluation ?: return
        val orderBean = this.orderBean ?: return
        if (orderId == this.orderId) {
            orderBean.evaluation = eva
            getView()?.player(orderBean)
            getView()?.footer(orderBean)
        }
    }

}
