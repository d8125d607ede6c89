/*
 * Builds request parameters for the game-mate feature's HTTP endpoints and sends them, and also
 * sends two IM notifications for entering and leaving a game-mate chat. Most public methods fill a
 * map and hand it to sendGet or sendPost. Those two look up the Http service through Router and
 * wrap the caller's JsonCallbackWrapper in EnvelopeCallback. That wrapper turns a reply whose code
 * field is non-zero into onFailure, so callers get business errors and transport errors on the
 * same path. Most endpoints use Server.getGameMate(), while the subscription, is-subscribed and
 * rank queries use Server.getBase(). The object holds no state, so its calls can come in any
 * order.
 */
package tv.miroro.play.utils

import org.json.JSONObject

import tv.miroro.athena.ChatManager
import tv.miroro.athena.utils.IMUtils
import tv.miroro.basis.http.Http
import tv.miroro.basis.http.Server
import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.basis.http.model.RequestTag
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Data
import tv.miroro.basis.rxjava.thread.EventThread
import tv.miroro.im.client.ErrorResponse
import tv.miroro.im.client.ImClientExecutor
import tv.miroro.im.client.ImMessageSendCallback
import tv.miroro.im.client.message.ImMessage
import tv.miroro.im.client.message.category.gamemate.notify.ImGamemateLeaveChatMessage
import tv.miroro.im.client.message.category.gamemate.notify.ImGamemateOnChatMessage
import tv.miroro.zues.utils.KasLog
import tv.miroro.zues.utils.Utils

/**
 * Each call builds a fresh params map, so concurrent calls share no data inside this object.
 */
object PlayApi {
    //1.申诉 2.积分说明 3.玩法规则 4.跳转
    fun getGameMateH5Url(type: Int): String {
        // Any type other than 1 to 4 falls through the when and returns this initial value. For
        // example, type 2 yields Server.getH5() followed by m/gamemate/point/info.htm.
        var url = ""
        when (type) {
            1 -> url = Server.getH5() + "m/gamemate/order/appeal.htm"
            2 -> url = Server.getH5() + "m/gamemate/point/info.htm"
            3 -> url = Server.getH5() + "m/gamemate/rule.htm"
            4 -> url = Server.getH5() + "m/gamemate/jump.htm"
        }
        return url
    }

    /**
     * If Router has no Http service, the null-safe call skips the request and no callback fires at
     * all. The defaults are Server.getBase() and RequestTag.normal(), but every caller here passes
     * the host explicitly and none passes a tag.
     */
    private fun sendGet(url: String = Server.getBase(), api: String, params: Map<String, Any?>?, callbackWrapper: JsonCallbackWrapper?, tag: RequestTag = RequestTag.normal()) {
        val http = Router.instance().getService(Http::class.java)
        http?.get(url, api, params, tag, EnvelopeCallback(callbackWrapper))
    }

    /**
     * POST counterpart of sendGet, with the same envelope wrapping and the same silent skip when
     * no Http service is registered.
     */
    private fun sendPost(url: String = Server.getBase(), api: String, params: Map<String, Any?>?, callbackWrapper: JsonCallbackWrapper?, tag: RequestTag = RequestTag.normal()) {
        val http = Router.instance().getService(Http::class.java)
        http?.post(url, api, params, tag, EnvelopeCallback(callbackWrapper))
    }


    fun subscribe(uid: String?, targetUid: String?, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["uid"] = uid
        // Entries from IMUtils.toParams are merged after uid, so a key named uid in that map would
        // replace the value set above.
        params.putAll(IMUtils.toParams(targetUid))
        sendPost(Server.getBase(), "api/subscriber/subscribe.htm?", params, callbackWrapper)
    }

    /**
     * Same parameters as subscribe; only the endpoint path differs.
     */
    fun unsubscribe(uid: String?, targetUid: String?, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["uid"] = uid
        params.putAll(IMUtils.toParams(targetUid))
        sendPost(Server.getBase(), "api/subscriber/unsubscribe.htm?", params, callbackWrapper)
    }


    //陪玩主页首页
    fun getGameMateIndex(breakpoint: String?, callbackWrapper: JsonCallbackWrapper) {
        // LinkedHashMap keeps parameters in insertion order for whatever iteration the Http layer
        // does.
        val params = LinkedHashMap<String, Any?>()
        params["breakpoint"] = breakpoint
        sendGet(Server.getGameMate(), "api/gamemate/index.htm", params, callbackWrapper)
    }

    fun getNavList(extraParams: Map<String, String>?, order: String?, breakpoint: String?, callbackWrapper: JsonCallbackWrapper) {
        val params = LinkedHashMap<String, Any?>()
        // extraParams go in first, so order, breakpoint and pageSize written below override any
        // same-named filter key. For example, extraParams {pageSize=50} is still sent as pageSize
        // 20.
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams)
        }
        params["order"] = order
        params["breakpoint"] = breakpoint
        params["pageSize"] = 20
        sendGet(Server.getGameMate(), "api/gamemate/nav-list.htm", params, callbackWrapper)

    }


    //添加到黑名单
    fun addBanUser(banUid: String?, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["banUid"] = banUid
        sendPost(Server.getGameMate(), "api/gamemate/user/banlist/add.htm?", params, callbackWrapper)
    }

    //从黑名单中移除
    fun removeBanUser(banUid: String?, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["banUid"] = banUid
        sendPost(Server.getGameMate(), "api/gamemate/user/banlist/release.htm?", params, callbackWrapper)
    }

    //获取黑名单用户列表
    fun getBanList(breakpoint: String?, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["breakpoint"] = breakpoint
        // Like the other list calls here, this sends breakpoint together with a fixed pageSize of
        // 20.
        params["pageSize"] = 20
        sendGet(Server.getGameMate(), "api/gamemate/user/banlist.htm", params, callbackWrapper)
    }


    //接单
    fun receiveOrder(orderId: String?, callbackWrapper: JsonCallbackWrapper?) {
        // The order actions below send only orderId. A reply with a non-zero code reaches the
        // caller's onFailure through EnvelopeCallback, carrying that code.
        val params = HashMap<String, Any?>()
        params["orderId"] = orderId
        sendPost(Server.getGameMate(), "api/gamemate/order/receive.htm", params, callbackWrapper)
    }

    //取消订单
    fun cancelOrder(orderId: String?, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["orderId"] = orderId
        sendPost(Server.getGameMate(), "api/gamemate/order/cancel.htm", params, callbackWrapper)
    }

    //拒绝订单
    fun rejectOrder(orderId: String?, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["orderId"] = orderId
        sendPost(Server.getGameMate(), "api/gamemate/order/reject.htm", params, callbackWrapper)
    }


    //申请立即开始
    fun applyStartNow(orderId: String?, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["orderId"] = orderId
        sendPost(Server.getGameMate(), "api/gamemate/order/apply-start-now.htm", params, callbackWrapper)
    }


    //同意立即开始
    fun agreeStartNow(orderId: String?, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["orderId"] = orderId
        sendPost(Server.getGameMate(), "api/gamemate/order/agree-start-now.htm", params, callbackWrapper)
    }


    //完成订单
    fun finishOrder(orderId: String?, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["orderId"] = orderId
        sendPost(Server.getGameMate(), "api/gamemate/order/finish.htm", params, callbackWrapper)
    }

    //添加评价
    fun addEvaluation(orderId: String?, star: Int, content: String?, state: Boolean, callbackWrapper: JsonCallbackWrapper?) {
        // This request is signed into the "_sign" field and not encrypted; its callback shows
        // toasts and closes the dialog, so it runs on the main thread.
        val requestTag = RequestTag().apply { signType = 1; signField = "_sign";signSecret = "YOUR_SIGN_SECRET"; responseType = JSONObject::class.java; needEncrypt = false; needSign = true; callbackThread = EventThread.MAIN_THREAD }
        // Every argument is put in the map, including a null orderId or content.
        val params = HashMap<String, Any?>()
        params["orderId"] = orderId
        params["content"] = content
        params["star"] = star
        // The boolean is mapped to a number: true sends -1 and false sends 0.
        params["state"] = if (state) -1 else 0
        val http = Router.instance().getService(Http::class.java)
        // Posts through Http directly with the tag built above instead of sendPost's normal tag;
        // the reply still passes through EnvelopeCallback.
        http?.post(Server.getGameMate(), "api/gamemate/order/evaluation/add.htm", params, requestTag, EnvelopeCallback(callbackWrapper))
    }

    fun getOrder(orderId: String?, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["orderId"] = orderId
        sendGet(Server.getGameMate(), "api/gamemate/order/get.htm", params, callbackWrapper)
    }


    //陪玩信息列表
    fun getInfoList(breakpoint: String?, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["breakpoint"] = breakpoint
        params["pageSize"] = 20
        sendGet(Server.getGameMate(), "api/gamemate/info/list.htm", params, callbackWrapper)
    }

    //系统消息列表
    fun getSystemMessageList(breakpoint: String?, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["breakpoint"] = breakpoint
        params["pageSize"] = 20
        sendGet(Server.getGameMate(), "api/gamemate/system-message/list.htm", params, callbackWrapper)
    }

    //系统消息未读数量
    fun getUnreadSystemMessageCount(callbackWrapper: JsonCallbackWrapper?) {
        // No parameters, so null is passed as the params map.
        sendGet(Server.getGameMate(), "api/gamemate/system-message/get-unread-count.htm", null, callbackWrapper)
    }

    //设置价格
    fun setPrice(gamemateId: String?, price: Long, unit: String, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["gamemateId"] = gamemateId
        // price is sent as a Long, and unit is sent as given; no conversion or range check happens
        // here.
        params["price"] = price
        params["unit"] = unit
        sendPost(Server.getGameMate(), "api/gamemate/info/set-price.htm", params, callbackWrapper)
    }

    //删除陪玩信息
    fun deleteGamemateInfo(gamemateId: String?, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["gamemateId"] = gamemateId
        sendPost(Server.getGameMate(), "api/gamemate/info/delete.htm", params, callbackWrapper)
    }

    //是否上架陪玩
    fun showGamemateInfo(gamemateId: String?, show: Boolean, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["gamemateId"] = gamemateId
        // This mapping is the reverse of addEvaluation's state: show true sends 0 and false sends
        // -1.
        params["show"] = if (show) 0 else -1
        sendPost(Server.getGameMate(), "api/gamemate/info/show.htm", params, callbackWrapper)
    }


    //获取陪玩信息
    fun getGamemateInfo(gamemateId: String, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["gamemateId"] = gamemateId
        sendGet(Server.getGameMate(), "api/gamemate/info/get.htm", params, callbackWrapper)
    }

    //陪玩 评价列表
    fun getEvaluationList(gamemateId: String?, breakpoint: String?, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["gamemateId"] = gamemateId
        params["breakpoint"] = breakpoint
        params["pageSize"] = 20
        sendGet(Server.getGameMate(), "api/gamemate/evaluation/list.htm", params, callbackWrapper)
    }


    //陪玩 生成订单
    fun createOrder(gamemateId: String, count: Int, price: String, startTime: String, memo: String?, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["gamemateId"] = gamemateId
        params["count"] = count
        // price is a String here, unlike setPrice's Long, and is sent unchanged; memo may be null.
        params["price"] = price
        params["startTime"] = startTime
        params["memo"] = memo
        sendPost(Server.getGameMate(), "api/gamemate/order/create.htm", params, callbackWrapper)
    }

    //获取游戏列表
    fun getGameList(callbackWrapper: JsonCallbackWrapper?) {
        sendGet(Server.getGameMate(), "api/gamemate/info/game-list.htm", null, callbackWrapper)
    }

    /**
     * All three identifiers are optional and are put in the map even when null.
     */
    fun getRemixInfo(targetUid: String?, gamemateId: String?, orderId: String?, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["gamemateId"] = gamemateId
        params["targetUid"] = targetUid
        params["orderId"] = orderId
        sendGet(Server.getGameMate(), "api/gamemate/order/remix-info.htm", params, callbackWrapper)
    }

    fun isSubscribed(uid: String?, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["uid"] = uid
        // Uses the base host, like subscribe and unsubscribe.
        sendGet(Server.getBase(), "api/subscriber/is-subscribed.htm", params, callbackWrapper)
    }

    //进入陪玩会话时发送ImGamemateOnChatMessage
    fun enterOrLeaveSingleChat(targetUid: String, isEnter: Boolean) {
        // Both branches build a notification with target type 4 and report the outcome only to the
        // log; the caller gets no callback.
        if (isEnter) {
            val enterMsg = ImGamemateOnChatMessage()
            // Utils.parseLong turns the string uid into the numeric id the message setter takes.
            enterMsg.setTargetUid(Utils.parseLong(targetUid))
            enterMsg.setTargetType(4)
            ImClientExecutor.send(enterMsg, object : ImMessageSendCallback {
                override fun onSuccess(imMessage: ImMessage) {
                    KasLog.debug("PlayApi", "enterSingleChat $imMessage success")
                }

                override fun onError(errorResponse: ErrorResponse, imMessage: ImMessage) {
                    KasLog.e("PlayApi", "enterSingleChat $imMessage fail code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage())
                }
            })

        } else {
            //离开陪玩会话调用
            val chatLogic = ChatManager.getInstance()
            // Only the leave branch checks that ChatManager is running, and it returns without
            // sending when it is not. The enter branch sends without that check.
            if (!chatLogic.isRunning()) return
            val leaveMsg = ImGamemateLeaveChatMessage()
            leaveMsg.setTargetUid(Utils.parseLong(targetUid))
            leaveMsg.setTargetType(4)
            ImClientExecutor.send(leaveMsg, object : ImMessageSendCallback {
                override fun onSuccess(imMessage: ImMessage) {
                    KasLog.debug("PlayApi", "leaveSingleChat $imMessage success")
                }

                override fun onError(errorResponse: ErrorResponse, imMessage: ImMessage) {
                    KasLog.e("PlayApi", "leaveSingleChat $imMessage fail code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage())
                }
            })
        }
    }


    /**
     * type is nullable and is included as given; the LinkedHashMap keeps the order breakpoint,
     * pageSize, type.
     */
    fun getOrderList(breakpoint: String?, type: Int?, callbackWrapper: JsonCallbackWrapper?) {
        val params = LinkedHashMap<String, Any?>()
        params["breakpoint"] = breakpoint
        params["pageSize"] = 20
        params["type"] = type
        sendGet(Server.getGameMate(), "api/gamemate/order/list.htm", params, callbackWrapper)
    }

    fun applyGamemate(gameId: String?, areaId: String?, rankId: String?, images: String, voice: String, slogan: String, voiceLength: Int, gamamteId: String?, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["gameId"] = gameId
        params["areaId"] = areaId
        params["rankId"] = rankId
        params["images"] = images
        params["voice"] = voice
        params["slogan"] = slogan
        params["voiceLength"] = voiceLength
        // A null gamamteId throws NullPointerException before anything is sent. An empty string
        // leaves gamemateId out of the request, and any other value adds it. For example, "abc" is
        // sent as gamemateId=abc.
        when (gamamteId) {
            null -> throw NullPointerException()
            "" -> {
            }
            else -> params["gamemateId"] = gamamteId
        }
        sendPost(Server.getGameMate(), "api/gamemate/info/apply.htm", params, callbackWrapper)
    }


    /**
     * The gameId argument is sent under the gamemateId key.
     */
    fun editGamemateInfo(gameId: String, callbackWrapper: JsonCallbackWrapper?) {
        val params = HashMap<String, Any?>()
        params["gamemateId"] = gameId
        sendGet(Server.getGameMate(), "api/gamemate/info/edit-info.htm", params, callbackWrapper)
    }

    fun queryMyCoin(callbackWrapper: JsonCallbackWrapper?) {
        // The caller's wrapper is not passed to sendGet. This inner wrapper receives the reply and
        // forwards only success, so callbackWrapper never gets onStart, onFailure or onFinish.
        sendGet(Server.getBase(), "api/user/rank/get.htm?", null,
                object : JsonCallbackWrapper() {
                    // Left empty, so transport errors and non-zero envelope codes end here and the
                    // caller is not notified.
                    override fun onFailure(code: Int, message: String?, extra: String?) {

                    }

                    // The caller's onSuccess fires only when data.rank exists, and only after the
                    // values are stored; a reply without it does not notify the caller.
                    override fun onSuccess(message: String?, result: JSONObject?) {
                        val data = result?.optJSONObject("data")
                        if (data != null) {
                            val joRank = data.optJSONObject("rank")
                            if (joRank != null) {
                                val dataRouter = Router.instance().getService(Data::class.java)
                                // With a null fallback, an absent point or noblePoint field leaves
                                // the stored POINT or noble_point entry as it was.
                                val point = joRank.optString("point", null)
                                if (point != null && dataRouter != null) {
                                    dataRouter.put("POINT", point)
                                }
                                val noblePoint = joRank.optString("noblePoint", null)
                                if (noblePoint != null && dataRouter != null) {
                                    dataRouter.put("noble_point", noblePoint)
                                }

                                // noble_state is written on every pass, as -1 when the field is
                                // missing. For example, rank {"point":"120","nobleState":2} stores
                                // POINT=120 and noble_state="2", and leaves noble_point as it was.
                                var nobleState = joRank.optInt("nobleState", -1)
                                dataRouter?.put("noble_state", nobleState.toString())

                                callbackWrapper?.onSuccess(message, result)
                            }
                        }
                    }

                    override fun onStart() {

                    }
                }
        )
    }

    /**
     * The server's envelope {"code", "message", "data"}: code 0 reaches onSuccess, any other code
     * onFailure with the server's message (e.g. 5201, an order already handled).
     */
    private class EnvelopeCallback(private val inner: JsonCallbackWrapper?) : JsonCallbackWrapper() {
        override fun onStart() {
            inner?.onStart()
        }

        override fun onSuccess(response: String?, json: JSONObject?) {
            // A missing code field and a null json both count as 0, so inner.onSuccess can receive
            // a null JSONObject.
            val code = json?.optInt("code", 0) ?: 0
            if (code == 0) {
                inner?.onSuccess(response, json)
            } else {
                // The message comes from the envelope and the raw body is passed as extra. For
                // example, {"code":401,"message":"x"} becomes onFailure(401, "x", body).
                inner?.onFailure(code, json?.optString("message"), response)
            }
        }

        /**
         * Transport-level failures from Http pass through unchanged, with their own code and
         * message.
         */
        override fun onFailure(code: Int, message: String?, extra: String?) {
            inner?.onFailure(code, message, extra)
        }

        /**
         * onStart and onFinish are forwarded unchanged, so the caller's lifecycle hooks run as
         * Http invokes them.
         */
        override fun onFinish() {
            inner?.onFinish()
        }
    }
}
