/*
 * Fetches the editable order information for an existing gamemateId and moves the attached
 * fragment through its status states. An empty id sets status 4 and sends no request. Otherwise
 * the fragment shows status 1 when the request starts and status 2 when it ends. Parsed data is
 * handed to fillEditInfo. Missing data is sent through the same callFailure path as a network
 * error. Every callback returns early once the view is detached.
 */
package tv.miroro.play.ui.apply

import com.google.gson.reflect.TypeToken
import org.json.JSONObject

import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.OrderEditInfo
import tv.miroro.play.ui.base.BasePresenter
import tv.miroro.play.utils.PlayApi
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.T

/**
 * 申请成为陪玩
 */
class EditOrderInfoPresent : BasePresenter<ApplyPlayOrderFragment>() {

    /**
     * 查询可供修改的信息
     *
     * @param gamemateId 已经申请成为陪玩的gamemateId
     */
    fun loadEditInfo(gamemateId: String) {
        // Empty id skips the request entirely.
        if (gamemateId.isEmpty()) {
            val fragment = getView()
            if (fragment != null) {
                fragment.showStatus(4)
            }
            return@loadEditInfo
        }
        PlayApi.editGamemateInfo(gamemateId, object : JsonCallbackWrapper() {
            override fun callStart() {
                if (!isViewAttached())
                    return
                val fragment = getView()
                if (fragment != null) {
                    fragment.showStatus(1)
                }
            }

            override fun callSuccess(data: String?, json: JSONObject?) {
                if (!isViewAttached())
                    return
                val fragment = getView()
                if (fragment != null) {
                    fragment.showStatus(2)
                }
                // The TypeToken keeps the generic Response<OrderEditInfo> type for Gson parsing.
                val response = JsonUtils.fromJson<Response<OrderEditInfo>>(data, object : TypeToken<Response<OrderEditInfo>>() {

                }.type)
                if (response != null && response.data != null) {
                    val pInfo = getView()
                    if (pInfo != null) {
                        pInfo.fillEditInfo(response.data)
                        return
                    }
                }
                // Reached when parsing returned null, data was null or the view was gone; the
                // empty message means showError gets code 4 and no toast appears.
                callFailure(4, "", data)
            }

            override fun callFailure(errorCode: Int, errorMsg: String?, body: String?) {
                if (!isViewAttached())
                    return
                val fragment = getView()
                if (fragment != null) {
                    // Status 2 is set here as well as on success, so loading ends on both paths
                    // before the error is shown.
                    fragment.showStatus(2)
                }
                val fragment2 = getView()
                fragment2?.showError(true, errorCode, errorMsg)
                if (!errorMsg.isNullOrEmpty()) {
                    T.show(errorMsg)
                }
            }
        })
    }


}
