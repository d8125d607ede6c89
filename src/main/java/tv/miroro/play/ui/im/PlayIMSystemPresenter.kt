/*
 * Loads system messages page by page from PlayApi using a breakpoint cursor. An empty breakpoint
 * asks for the first page, the value the server returns continues from there, and null marks the
 * end. A successful page replaces the list when it was the first page and is appended otherwise,
 * and the next cursor is saved. Results go to the attached fragment through updateViewState codes,
 * refreshAdapter and onLoadFailed.
 */
package tv.miroro.play.ui.im

import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.SystemMessageBean
import tv.miroro.play.ui.base.BasePresenter
import tv.miroro.play.utils.PlayApi
import tv.miroro.zues.utils.JsonUtils

/**
 * IM-系统消息Presenter
 */
class PlayIMSystemPresenter : BasePresenter<PlayIMSystemFragment>() {

    /**
     * Returns the mutable list itself under a read-only type, so callers see every clear and
     * addAll.
     */
    val items: List<SystemMessageBean.Item>
        get() = mutableItems

    private val mutableItems = ArrayList<SystemMessageBean.Item>()

    /**
     * "" means start from the first page, and null means the last loaded page had no following
     * cursor.
     */
    private var breakpoint: String? = ""

    fun getList(isRefresh: Boolean) {
        if (isRefresh) {
            breakpoint = ""
        } else if (breakpoint == null) {
            // No cursor after a loaded page means there is no more data.
            getAttachedView()?.updateViewState(7)
            // Ends without a request; state 7 tells the fragment there is nothing more to load.
            return
        }
        PlayApi.getSystemMessageList(breakpoint, object : JsonCallbackWrapper() {

            override fun callStart() {
                getAttachedView()?.updateViewState(1)
            }

            override fun callSuccess(json: String?, response: JSONObject?) {
                // A response arriving after detachView is dropped, and the list and cursor are
                // left unchanged.
                if (!isViewAttached()) {
                    return
                }
                getAttachedView()?.updateViewState(2)
                val ret = JsonUtils.fromJson<Response<SystemMessageBean>>(json, object : TypeToken<Response<SystemMessageBean>>() {}.type)
                if (ret?.data != null) {
                    val data = ret.data
                    // An empty cursor means this request was for the first page, e.g. after
                    // getList(true), so the old items are replaced instead of extended.
                    if (breakpoint.isNullOrEmpty()) {
                        mutableItems.clear()
                    }
                    val newItems = data!!.items
                    // An empty page gives state 6 if nothing is listed at all, otherwise state 7.
                    if (newItems.isNullOrEmpty()) {
                        if (items.isEmpty()) {
                            getAttachedView()?.updateViewState(6)
                        } else {
                            getAttachedView()?.updateViewState(7)
                        }
                    } else {
                        mutableItems.addAll(newItems!!)
                        getAttachedView()?.refreshAdapter()
                        getAttachedView()?.updateViewState(8)
                    }
                    // A null next cursor makes the next getList(false) report state 7 without
                    // calling the API.
                    breakpoint = data!!.breakpoint
                } else {
                    // A response without data is reported as a failure with code -1 and the server
                    // message.
                    callFailure(-1, ret?.message, json)
                }
            }

            override fun callFailure(errorCode: Int, clientMsg: String?, serverMsg: String?) {
                getAttachedView()?.updateViewState(2)
                // The view is told whether the list is empty so it can choose how to show the
                // failure.
                getAttachedView()?.onLoadFailed(items.isEmpty(), errorCode, clientMsg)
            }
        })
    }
}
