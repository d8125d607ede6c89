/*
 * Holds the action rows for one chat peer and carries out the network and local operations behind
 * them, reporting back to the attached ConversationSettingDialog. Init builds three items in a
 * fixed order (subscribe, blacklist, clear history) and queries the subscription state straight
 * away. subscribeItem is the same object as items[0], so changing it changes the displayed list.
 * The toggleSubscribe and addToBlacklist callbacks check isViewAttached before touching the
 * dialog.
 */
package tv.miroro.play.ui.im

import org.json.JSONObject
import tv.miroro.athena.utils.IMUtils
import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.play.R
import tv.miroro.play.ui.base.BasePresenter
import tv.miroro.play.ui.im.core.PlayImManager
import tv.miroro.play.utils.PlayApi

class ConversationSettingPresenter(toUid: String) : BasePresenter<ConversationSettingDialog>() {

    private val targetUid: String = toUid

    /**
     * The dialog's adapter binds this same list, and the order of the adds sets the display order.
     */
    val items: MutableList<ConversationSettingDialog.Item> = ArrayList()

    /**
     * Kept as a field so loadSubscriptionState and toggleSubscribe can update the row without
     * searching the list.
     */
    val subscribeItem = ConversationSettingDialog.Item()

    init {
        subscribeItem.type = 2
        subscribeItem.iconRes = R.drawable.im_cancel_subscribe
        subscribeItem.textRes = R.string.im_str_subscribe_btn
        subscribeItem.subscribed = false

        val item1 = ConversationSettingDialog.Item()
        item1.type = 3
        item1.iconRes = R.drawable.im_pull_into_blacklist
        item1.textRes = R.string.im_contact_blacklist

        val item2 = ConversationSettingDialog.Item()
        item2.type = 4
        item2.iconRes = R.drawable.im_group_profile_clear
        item2.textRes = R.string.im_clear_history_message

        items.add(subscribeItem)
        items.add(item1)
        items.add(item2)
        // Starts from the constructor, so the request is already running when the dialog creates
        // this presenter.
        loadSubscriptionState()
    }

    private fun loadSubscriptionState() {
        PlayApi.isSubscribed(targetUid, object : JsonCallbackWrapper() {
            override fun onSuccess(response: String?, json: JSONObject?) {
                // A missing json object, or a missing "data" value, leaves the flag false (not
                // subscribed).
                subscribeItem.subscribed = json?.optBoolean("data") ?: false
                // Icon and text follow the new flag: true shows the unsubscribe label, and false
                // shows the subscribe label.
                subscribeItem.run {
                    if (subscribed) {
                        iconRes = R.drawable.im_cancel_subscribe
                        textRes = R.string.im_contact_unsubscribe
                    } else {
                        iconRes = R.drawable.im_subscribe
                        textRes = R.string.im_str_subscribe_btn
                    }
                }
                getView()?.refreshAdapter()
            }

            // On failure the row keeps the values set in init.
            override fun onFailure(errorCode: Int, message: String?, response: String?) {
            }

            override fun onStart() {
            }

        })
    }

    /**
     * Captures the current flag once, so the request and every callback refer to the same starting
     * state. For example, false sends subscribe, and success sets the flag to true and reports
     * true.
     */
    fun toggleSubscribe() {
        val subscribed = subscribeItem.subscribed
        val callback: JsonCallbackWrapper = object : JsonCallbackWrapper() {
            override fun onStart() {
                if (!isViewAttached()) return
                getView()?.showLoading(true)
            }

            override fun onSuccess(response: String?, json: JSONObject?) {
                if (!isViewAttached()) return
                getView()?.showLoading(false)
                // Only the flag flips here. The icon and text are left as they are because the
                // dialog closes on success.
                subscribeItem.subscribed = !subscribed
                getView()?.onSubscribeResult(!subscribed, true, "")
            }

            override fun onFailure(errorCode: Int, message: String?, response: String?) {
                if (!isViewAttached()) return
                getView()?.showLoading(false)
                getView()?.onSubscribeResult(!subscribed, false, message)
            }
        }

        // The same extra JSON goes with both the subscribe and the unsubscribe call.
        val extra = IMUtils.toJsonString("_fromView", "81")
        if (subscribed) {
            PlayApi.unsubscribe(targetUid, extra, callback)
        } else {
            PlayApi.subscribe(targetUid, extra, callback)
        }
    }

    /**
     * clearSingleHistory is called directly rather than through a callback. After it returns, the
     * loading view is hidden and the dialog is closed.
     */
    fun deleteConversation() {
        if (isViewAttached()) {
            getView()?.showLoading(true)
        }
        PlayImManager.getInstance().clearSingleHistory(targetUid)
        getView()?.showLoading(false)
        getView()?.dismissAllowingStateLoss()
    }

    /**
     * The dialog calls this only after the user confirms. Success and failure both reach
     * onBlacklistResult when the view is attached.
     */
    fun addToBlacklist() {
        PlayApi.addBanUser(targetUid, object : JsonCallbackWrapper() {
            override fun onStart() {
                if(isViewAttached()){
                    getView()?.showLoading(true)
                }
            }

            override fun onSuccess(response: String?, json: JSONObject?) {
                if(!isViewAttached()) return
                getView()?.showLoading(false)
                getView()?.onBlacklistResult(true, "")
            }

            override fun onFailure(errorCode: Int, message: String?, response: String?) {
                if(isViewAttached()){
                    getView()?.showLoading(false)
                    getView()?.onBlacklistResult(false, message)
                }
            }

        })
    }

}
