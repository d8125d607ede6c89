/*
 * Loads the user's play lists page by page into playLists and drives a MyPlayListFragment view
 * through status codes and list callbacks. loadList sends the stored breakpoint cursor. It
 * replaces the rows when that cursor was empty and appends them otherwise, then stores the
 * server's next cursor. Deletion and show/hide requests report back to the view by index only and
 * leave playLists untouched.
 */
package tv.miroro.play.ui.playlist

import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.PlayListAllBean
import tv.miroro.play.data.bean.PlayListBean
import tv.miroro.play.ui.base.BasePresenter
import tv.miroro.play.utils.PlayApi
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.T

class MyPlayListPresenter : BasePresenter<MyPlayListFragment>() {


    /**
     * Cleared only when a first-page response arrives, so later pages accumulate here.
     */
    val playLists = arrayListOf<PlayListBean>()

    // Paging cursor from the server; empty means the first page
    var breakpoint: String? = ""

    fun loadList(firstPage: Boolean) {
        if (firstPage) {
            breakpoint = ""
        }
        PlayApi.getInfoList(breakpoint, object : JsonCallbackWrapper() {

            override fun callStart() {
                if (!isViewAttached()) {
                    return
                }
                getView()?.showStatus(1)
            }

            override fun callSuccess(respString: String?, result: JSONObject?) {
                if (!isViewAttached()) {
                    return
                }
                getView()?.showStatus(2)
                // The TypeToken keeps the generic Response<PlayListAllBean> type, so Gson parses
                // the nested items as PlayListBean objects.
                val type = object : TypeToken<Response<PlayListAllBean>>() {}.type
                JsonUtils.parseJson<Response<PlayListAllBean>>(respString, type)?.let {
                    it.data?.let {
                        // A null items list calls callFail, but the method keeps going: the cursor
                        // is still stored and the view is still refreshed.
                        it.items?.let {
                            // breakpoint still holds the cursor this request was sent with. For
                            // example, the first call sends an empty cursor and clears old rows,
                            // and the next loadList(false) sends the returned cursor and appends.
                            if (breakpoint.equals("")) {
                                playLists.clear()
                            }
                            if (it.size > 0) {
                                playLists.addAll(it)
                            } else if (playLists.size > 0) {
                                getView()?.showStatus(7)
                            } else {
                            }
                        } ?: callFail(4, "", respString)
                        // A missing cursor resets to empty, so the next loadList(false) asks for
                        // the first page again.
                        breakpoint = it.breakpoint ?: ""
                        // Without an attached view this falls through to the failure path
                        getView()?.let {
                            it.refreshList()
                            // Returning here skips the trailing callFail, which runs only when
                            // parsing fails, data is null or no view is left.
                            return
                        }
                    }
                }
                callFail(4, "", respString)
            }

            override fun callFail(code: Int, tip: String?, url: String?) {
                if (!isViewAttached()) {
                    return
                }
                getView()?.showStatus(2)
                // playLists is kept on failure, and the view is told whether it holds any rows.
                getView()?.showError(playLists.isEmpty(), code, tip)
            }
        })
    }

    /**
     * Only a non-null, non-empty id is sent. index is the caller's row position and is passed back
     * unchanged to removeItem.
     */
    fun deletePlayList(gamemateId: String?, index: Int) {
        gamemateId?.let {
            if (it.isNotEmpty()) {
                PlayApi.deleteGamemateInfo(gamemateId, object : JsonCallbackWrapper() {
                    override fun callStart() {
                    }

                    override fun callSuccess(respString: String?, result: JSONObject?) {
                        if (!isViewAttached()) {
                            return
                        }
                        getView()?.removeItem(index)
                    }

                    override fun callFail(code: Int, tip: String?, url: String?) {
                        if (!isViewAttached()) {
                            return
                        }
                        // A failure passes the tip to T.show and leaves the row in place.
                        T.show(tip)
                    }
                })
            }
        }
    }

    /**
     * setLoading brackets the request, and toggleShow(index) runs only after the server accepts
     * the change.
     */
    fun updatePlayListStatus(showing: Boolean, index: Int, gamemateId: String?) {
        gamemateId?.let {
            if (it.isNotEmpty()) {
                PlayApi.showGamemateInfo(gamemateId, showing, object : JsonCallbackWrapper() {
                    override fun callStart() {
                        if (!isViewAttached()) {
                            return
                        }
                        getView()?.setLoading(true)
                    }

                    override fun callSuccess(respString: String?, result: JSONObject?) {
                        if (!isViewAttached()) {
                            return
                        }
                        getView()?.setLoading(false)
                        getView()?.toggleShow(index)
                    }

                    override fun callFail(code: Int, tip: String?, url: String?) {
                        if (!isViewAttached()) {
                            return
                        }
                        getView()?.setLoading(false)
                        T.show(tip)
                    }
                })
            }
        }
    }

}
