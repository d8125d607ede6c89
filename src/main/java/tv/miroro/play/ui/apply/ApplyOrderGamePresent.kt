/*
 * Loads the selectable games into gameList for ApplyPlaySelectFragment and updates the page's
 * state as the request runs. The start shows loading. Success replaces gameList and then asks the
 * view to refresh, and any failure becomes a full-screen error.
 */
package tv.miroro.play.ui.apply

import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.OrderGameInfo
import tv.miroro.play.ui.base.BasePresenter
import tv.miroro.play.utils.PlayApi
import tv.miroro.zues.utils.JsonUtils

/**
 * The games a game-mate can apply for, with their areas and ranks.
 */
class ApplyOrderGamePresent : BasePresenter<ApplyPlaySelectFragment>() {

    val gameList = ArrayList<OrderGameInfo>()

    fun loadData() {
        PlayApi.getGameList(object : JsonCallbackWrapper() {
            override fun callStart() {
                getView()?.showState(1)
            }

            override fun callSuccess(response: String?, json: JSONObject?) {
                // The view may be gone when the response arrives; the result is then dropped and
                // gameList left as it was.
                val view = getView() ?: return
                val games = JsonUtils.fromJson<Response<ArrayList<OrderGameInfo>>>(response, object : TypeToken<Response<ArrayList<OrderGameInfo>>>() {}.type)?.data
                if (games == null) {
                    // A body that fails to parse or has no data counts as a full-screen error with
                    // code 4.
                    view.showError(true, 4, null)
                    return
                }
                gameList.clear()
                gameList.addAll(games)
                view.showState(if (gameList.isEmpty()) 6 else 2)
                view.refreshGameList()
            }

            override fun callFailure(code: Int, message: String?, extra: String?) {
                getView()?.showError(true, code, message)
            }
        })
    }
}
