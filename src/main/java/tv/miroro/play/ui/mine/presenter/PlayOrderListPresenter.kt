/*
 * Loads the order list page by page through a server cursor held in breakpoint, and keeps every
 * loaded item in orderItems. requestListData(true) starts over from an empty cursor.
 * requestListData(false) continues from the cursor returned by the last response. Each response
 * either replaces or extends orderItems, tells the view to redraw, and stores the next cursor.
 */
package tv.miroro.play.ui.mine.presenter

import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.OrderDetailBean
import tv.miroro.play.data.bean.OrderListBean
import tv.miroro.play.ui.base.BasePresenter
import tv.miroro.play.ui.mine.PlayOrderListFragment
import tv.miroro.play.utils.PlayApi
import tv.miroro.zues.utils.JsonUtils

class PlayOrderListPresenter : BasePresenter<PlayOrderListFragment>() {

    /**
     * The order type sent with every request: 1 bought, 2 sold.
     */
    var page = 0

    /**
     * Starts as null, so the first call has to be a refresh; a non-refresh call before any load
     * stops at once.
     */
    var breakpoint :String?=null

    /**
     * Kept across calls and cleared only when a response arrives for a request sent with a null or
     * empty cursor.
     */
    var orderItems:MutableList<OrderDetailBean> = ArrayList()

    fun requestListData(refresh: Boolean){
        // an empty breakpoint loads the list from its start
        if(refresh){
            breakpoint = ""
        } else if (breakpoint == null) {
            // No cursor after a loaded page means there is no more data.
            getView()?.showLoadState(7)
            return
        }

        // The current breakpoint is sent as it stands, and the success handler reads it again
        // before overwriting it.
        PlayApi.getOrderList(breakpoint, page, object : JsonCallbackWrapper() {
            override fun callStart() {
                if (!isViewAttached()) return
                getView()?.showLoadState(1)

            }

            override fun callSuccess(body: String?, json: JSONObject?) {
                if (!isViewAttached()) return

                val r = JsonUtils.fromJson<Response<OrderListBean>>(body, object : TypeToken<Response<OrderListBean>>() {}.type)
                val playOrderListBean: OrderListBean? = r?.data
                if (playOrderListBean != null) {
                    getView()?.showLoadState(2)
                    // Here breakpoint still holds the cursor that was sent, so only a refresh
                    // response clears the old items; a load-more response is appended.
                    if(breakpoint.isNullOrEmpty()){
                        orderItems.clear()
                    }

                    // A response whose items are null adds nothing, and the list keeps its earlier
                    // contents.
                    orderItems.addAll(playOrderListBean.items?:ArrayList())
                    getView()?.refreshList()
                    getView()?.showLoadState(8)
                    // The cursor is stored only after the view has been refreshed. If the server
                    // returns none, the next load-more call shows state 7 and sends no request.
                    breakpoint = playOrderListBean.breakpoint
                } else {
                    getView()?.showLoadState(6)
                }
            }

            override fun callFailure(code: Int, msg: String?, detail: String?) {
                if (!isViewAttached()) return
                getView()?.showMsgBox(true, code, msg)
            }

        })
    }
}
