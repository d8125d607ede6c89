/*
 * Sends accept and reject requests for the order whose id the dialog stores in orderId, and
 * reports each outcome back to NewOrderDialog through showAcceptResult or showRejectResult.
 */
package tv.miroro.play.ui.order

import org.json.JSONObject
import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.play.ui.base.BasePresenter
import tv.miroro.play.utils.PlayApi

class NewOrderPresenter : BasePresenter<NewOrderDialog>() {

    /**
     * Stays an empty string until the dialog's initUi sets it from the order info.
     */
    var orderId: String? = ""

    fun acceptOrder() {
        PlayApi.receiveOrder(orderId, object : JsonCallbackWrapper() {
            override fun callFailure(code: Int, msg: String?, detail: String?) {
                getView()?.showAcceptResult(false, code, msg)
            }

            override fun callStart() {

            }

            override fun callSuccess(body: String?, json: JSONObject?) {
                // Success is reported only while the dialog is attached; the success path passes
                // code 0 and an empty message.
                if (!isViewAttached()) return
                getView()?.showAcceptResult(true, 0, "")
            }

        })
    }

    fun rejectOrder() {
        PlayApi.rejectOrder(orderId, object : JsonCallbackWrapper() {
            override fun callFailure(code: Int, msg: String?, detail: String?) {
                // The server's code and message are passed through, so the dialog can show the
                // text or pick a default.
                getView()?.showRejectResult(false, code, msg)
            }

            override fun callStart() {

            }

            override fun callSuccess(body: String?, json: JSONObject?) {
                if (!isViewAttached()) return
                getView()?.showRejectResult(true, 0, "")
            }

        })
    }
}
