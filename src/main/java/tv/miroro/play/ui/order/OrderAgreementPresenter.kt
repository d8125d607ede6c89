/*
 * Sends the agree-start-now request for the order set by the dialog and reports the outcome
 * through onOperationResult. On success it writes the returned state and remaining time into the
 * shared OrderInfo and posts event 10 with it.
 */
package tv.miroro.play.ui.order

import org.json.JSONObject

import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.im.client.bean.OrderInfo
import tv.miroro.play.data.event.Event
import tv.miroro.play.ui.base.BasePresenter
import tv.miroro.play.utils.PlayApi
import tv.miroro.zues.eventbus.BusProvider

class OrderAgreementPresenter : BasePresenter<OrderAgreementDialog>() {
  var orderInfo : OrderInfo?= null
  var orderId : String? = ""

  fun acceptOrder() {
    PlayApi.agreeStartNow(orderId, object : JsonCallbackWrapper() {
      override fun onFinish() {

      }

      override fun onSuccess(tag: String?, json: JSONObject?) {
        // A response that arrives after detach is dropped without posting or reporting.
        if (!isViewAttached) return
        val data = json?.optJSONObject("data")
        if (data != null) {
          // Missing fields fall back to defaults: {"data":{}} gives state 2 and remainFinishTime
          // 0.
          val orderState = data.optInt("state",2)
          val remainTime = data.optLong("remainFinishTime", 0L)
          orderInfo?.let {
            it.state = orderState
            it.meta?.remainFinishTime = remainTime
            BusProvider.post(Event(10, orderInfo))
          }
          view?.onOperationResult(true, 0, "")
        } else {
          // A reply without a data object is reported as failure code -1 with an empty message, so
          // the dialog stays open.
          onFailure(-1, "", tag)
        }
      }

      override fun onFailure(code: Int, msg: String?, extra: String?) {
        view?.onOperationResult(false, code, msg)
      }
    })
  }
}
