/*
 * Loads the play home screen into a PlayHomeFragment and pages through its game list. The
 * presenter keeps the selected target, the filter params and a breakpoint cursor; an empty
 * breakpoint means the first page, and each successful response stores the server's next
 * breakpoint. loadHomeData fetches the index page, and on reset it also fills the poster, star
 * wall and filters. selectTarget, applyParam and reloadGameList all go through getGameList, which
 * sends the current breakpoint. Every callback returns early when the view is detached.
 */
package tv.miroro.play.ui.main.presenter

import org.json.JSONObject
import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.GameListBean
import tv.miroro.play.data.bean.PlayHomeBean
import tv.miroro.play.data.bean.TargetBean
import tv.miroro.play.ui.base.BasePresenter
import tv.miroro.play.ui.main.PlayHomeFragment
import tv.miroro.play.utils.PlayApi
import tv.miroro.zues.utils.JsonUtils

class PlayHomePresenter : BasePresenter<PlayHomeFragment>() {
    private var target: TargetBean? = null
    private var param: Map<String, String>? = null
    var gameId: String? = null
        private set
    /**
     * Paging cursor shared by both requests; it is reset to "" whenever the query changes.
     */
    var breakpoint: String? = null

    fun selectTarget(target: TargetBean?) {
        // Selecting the same target again does nothing. Selecting null clears the target without
        // sending a request.
        if (this.target != target) {
            this.target = target
            breakpoint = ""
            target?.let {
                getGameList(param, it.targetKey ?: "")
            }
        }
    }

    fun loadHomeData(reset: Boolean) {
        if (reset) {
            breakpoint = ""
            param = null
            // Runs after param is cleared, and because the target becomes null it sends no game
            // list request.
            selectTarget(null)
            gameId = ""
        }
        PlayApi.getGameMateIndex(breakpoint, object : JsonCallbackWrapper() {
            override fun callStart() {
                if (!isViewAttached) {
                    return
                }
                view?.showState(1)
            }

            override fun callSuccess(result: String?, jsonResult: JSONObject?) {
                if (!isViewAttached) {
                    return
                }
                val data = JsonUtils.fromJson<Response<PlayHomeBean>>(result, PlayHomeDataType().type)?.data
                if (data != null) {
                    view?.showState(2)
                    if (reset) {
                        view?.setPoster(data.poster)
                        view?.setStarWall(data.starWall)
                        data.recommendGameList?.forEach {
                            // Each recommended game is tagged with type "gameId", the same key
                            // that applyParam reads the game id from.
                            it.type = "gameId"
                        }
                        view?.setFilters(data.orderList, data.filterList, data.recommendGameList)
                    }
                    // Nav items are passed on every page, with reset as the first argument. The
                    // poster, star wall and filters are set only on reset.
                    view?.setNavItems(reset, data.navItemList)
                    breakpoint = data.breakpoint
                    return
                }
                // A response with no data goes to callFailure with code 4, so the view shows an
                // error.
                callFailure(4, "", result)
            }

            override fun callFailure(code: Int, jsonResult: String?, orgResult: String?) {
                if (!isViewAttached) {
                    return
                }
                view?.showError(true, code, jsonResult)
            }
        })
    }

    fun applyParam(param: Map<String, String>) {
        this.breakpoint = ""
        this.param = param
        // Becomes null when the params have no "gameId" entry.
        this.gameId = param["gameId"]
        getGameList(this.param, target?.targetKey ?: "")
    }

    private fun getGameList(data: Map<String, String>?, key: String) {
        val callback = object : JsonCallbackWrapper() {
            override fun callStart() {
                if (!isViewAttached) {
                    return
                }
            }

            override fun callSuccess(result: String?, jsonResult: JSONObject?) {
                if (!isViewAttached) {
                    return
                }
                val data = JsonUtils.fromJson<Response<GameListBean>>(result, PlayHomeGameListType().type)?.data
                if (data != null) {
                    // The breakpoint is still empty only on the first page after selectTarget or
                    // applyParam; for example, "" gives true and any stored cursor gives false.
                    view?.setNavItems(breakpoint.isNullOrEmpty(), data.items)
                    breakpoint = data.breakpoint
                } else {
                    callFailure(4, "", result)
                }
            }

            override fun callFailure(code: Int, jsonResult: String?, orgResult: String?) {
                if (!isViewAttached) {
                    return
                }
                // Passes false where the home load passes true, so the view can tell which request
                // failed.
                view?.showError(false, code, jsonResult)
            }

        }
        // Only filters with a value are sent
        PlayApi.getNavList(data?.filter { !it.value.isNullOrEmpty() }?.let {
            // Copies only the non-empty entries into a LinkedHashMap, which keeps their order;
            // when param is null, null is sent instead.
            val result = LinkedHashMap<String, String>()
            it.forEach {
                result[it.key] = it.value
            }
            return@let result
        }, key, this.breakpoint, callback)
    }

    /**
     * Sends the stored breakpoint, so after a successful page this requests the next one for the
     * same target and params.
     */
    fun reloadGameList() {
        getGameList(param, target?.targetKey ?: "")
    }
}
