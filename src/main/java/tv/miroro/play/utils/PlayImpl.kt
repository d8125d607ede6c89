/*
 * Implements the Play router service: each method turns a navigation request into starting an
 * activity in this module or a web page opened through the Main service. Most entry points first
 * drop null or empty arguments, then pass through checkLogin, which asks Main whether the user is
 * logged in. A few also require a verified name, read from the Data service, before they open
 * anything. Services are looked up from the Router on every call, so a missing service turns the
 * matching step into a no-op rather than an error.
 */
package tv.miroro.play.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import tv.miroro.athena.ChatSessionManager
import tv.miroro.athena.model.im.KasImContact
import tv.miroro.basis.http.Http
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Data
import tv.miroro.basis.router.facade.business.Main
import tv.miroro.basis.router.facade.business.Play
import tv.miroro.play.R
import tv.miroro.play.kotlin.getStringById
import tv.miroro.play.ui.apply.ApplyPlayOrderActivity
import tv.miroro.play.ui.common.SingleFragmentActivity
import tv.miroro.play.ui.detail.PlayDetailActivity
import tv.miroro.play.ui.im.PlayConversationActivity
import tv.miroro.play.ui.order.OrderDetailActivity
import tv.miroro.zues.utils.T

class PlayImpl : Play {

    override fun init(application: Application?) {
    }

    /**
     * Opens the detail screen for one gamemate without any login check; a null activity or a null
     * or empty id makes the call do nothing.
     */
    override fun openPlayDetail(activity: Activity?, gamemateId: String?) {
        if (null != activity && null != gamemateId && gamemateId.isNotEmpty()) {
            val intent = Intent(activity,
                    PlayDetailActivity::class.java)
            intent.putExtra("gamemateId", gamemateId)
            activity.startActivity(intent)
        }
    }

    override fun openMineCustomer(activity: Activity?) {
        if (null == activity) {
            return
        }
        // The page URL comes from PlayApi and is shown in Main's web page under a localized title;
        // without a registered Main nothing opens.
        val url = PlayApi.getGameMateH5Url(4)
        val main = Router.instance().getService(Main::class.java)
        if (null != main) {
            main.openWebPage(activity, url, getStringById(R.string.play_mine_customer))
        }
    }

    override fun openSingleFragmentPage2(activity: Activity?) {
        if (null == activity) {
            return
        }
        // Login-gated: SingleFragmentActivity receives page 2 only when checkLogin returns true.
        if (checkLogin(activity, null)) {
            val intent = Intent(activity, SingleFragmentActivity::class.java)
            intent.putExtra("page", 2)
            activity.startActivity(intent)
        }

    }

    override fun openSingleFragmentPage3(activity: Activity?) {
        if (null == activity) {
            return
        }
        if (checkLogin(activity, null)) {
            // a verified name is required, otherwise the user is sent to verification
            val data = Router.instance().getService(Data::class.java)
            // An absent Data service yields a null name, which is handled like an empty one, so
            // the user is sent to name verification and shown a toast instead of page 3.
            val name = data?.getString("mVerifyName", "")
            if (null == name || name.isEmpty()) {
                val main = Router.instance().getService(Main::class.java)
                if (null != main) {
                    main.openVerifyName(activity)
                }
                T.show(getStringById(R.string.play_str_no_verifyname))
                return
            }
            val intent = Intent(activity, SingleFragmentActivity::class.java)
            intent.putExtra("page", 3)
            activity.startActivity(intent)
        }

    }

    override fun openSingleFragmentPage4(activity: Activity?) {
        if (null == activity) {
            return
        }
        if (checkLogin(activity, null)) {
            val intent = Intent(activity, SingleFragmentActivity::class.java)
            intent.putExtra("page", 4)
            activity.startActivity(intent)
        }

    }

    override fun openMineIncome(activity: Activity?) {
        if (null == activity) {
            return
        }
        // Same flow as openMineCustomer, with a different H5 page and title.
        val url = PlayApi.getGameMateH5Url(2)
        val main = Router.instance().getService(Main::class.java)
        if (null != main) {
            main.openWebPage(activity, url, getStringById(R.string.play_mine_income))
        }
    }


    override fun openMineRule(activity: Activity?) {
        if (null == activity) {
            return
        }
        val url = PlayApi.getGameMateH5Url(3)
        val main = Router.instance().getService(Main::class.java)
        if (null != main) {
            main.openWebPage(activity, url, getStringById(R.string.play_mine_rule))
        }
    }


    override fun openOrderComplain(activity: Activity?, orderId: String?) {
        // The complaint page needs a non-empty order id and is gated by login.
        if (activity == null || orderId == null || orderId.isEmpty()) {
            return
        }
        if (checkLogin(activity, null)) {
            var url = PlayApi.getGameMateH5Url(1)
            val params = HashMap<String, Any?>()
            params["orderId"] = orderId
            val http = Router.instance().getService(Http::class.java)
            if (null != http) {
                // The order id is added as an "orderId" parameter by Http.buildUrl; if Http is not
                // registered or buildUrl returns null, the base URL opens without it.
                url = http.buildUrl(url, params) ?: url
            }
            val main = Router.instance().getService(Main::class.java)
            if (null != main) {
                main.openWebPage(activity, url, getStringById(R.string.play_order_complain))
            }
        }

    }

    override fun openApplyPlayOrder(activity: Activity?, fromEdit: Boolean, gamemateId: String) {
        if (null == activity) {
            return
        }
        // Uses the same login and verified-name gate as openSingleFragmentPage3; fromEdit and
        // gamemateId are passed unchanged as extras.
        if (checkLogin(activity, null)) {
            // a verified name is required, otherwise the user is sent to verification
            val data = Router.instance().getService(Data::class.java)
            val name = data?.getString("mVerifyName", "")
            if (null == name || name.isEmpty()) {
                val main = Router.instance().getService(Main::class.java)
                if (null != main) {
                    main.openVerifyName(activity)
                }
                T.show(getStringById(R.string.play_str_no_verifyname))
                return
            }
            val intent = Intent(activity, ApplyPlayOrderActivity::class.java)
            intent.putExtra("fromEdit", fromEdit)
            intent.putExtra("gamemateId", gamemateId)
            activity.startActivity(intent)
        }

    }

    /**
     * Returns false when Main is not registered, so every login-gated method here does nothing in
     * that case; these callers always pass path as null.
     */
    private fun checkLogin(context: Context, path: String?): Boolean {
        val main = Router.instance().getService(Main::class.java)
        return null != main && main.checkLogin(context, path)
    }

    override fun openConversation(context: Context, talkTo: String?, nickName: String?,
                                  avatar: String?, gamemateId: String?, orderId: String?) {
        if (checkLogin(context, null)) {
            // A peer unknown to ChatSessionManager is stored as a stranger contact carrying the
            // given avatar and nick name before the conversation opens; an existing contact is
            // left as it is.
            if (ChatSessionManager.getInstance().getContact(talkTo) == null) {
                val chatSession = KasImContact(talkTo)
                chatSession.mImage = avatar
                chatSession.mName = nickName
                ChatSessionManager.getInstance().putStrangerContact(chatSession)
            }

            val intent = Intent(context, PlayConversationActivity::class.java)
            intent.putExtra("talkTo", talkTo)
            intent.putExtra("nickName", nickName)
            intent.putExtra("avatar", avatar)
            // The optional ids are only added when non-empty, so the receiving activity finds them
            // absent rather than empty.
            if (!gamemateId.isNullOrEmpty()) {
                intent.putExtra("gamemateId", gamemateId)
            }
            if (!orderId.isNullOrEmpty()) {
                intent.putExtra("orderId", orderId)
            }
            context.startActivity(intent)
        }
    }

    override fun openOrderDetail(context: Context?, orderId: String?) {
        // A null context or a null or empty order id is ignored before any login check is made.
        if (null == orderId || orderId.isEmpty() || context == null) {
            return
        }
        if (checkLogin(context, null)) {
            val intent = Intent(context, OrderDetailActivity::class.java)
            intent.putExtra("orderId", orderId)
            context.startActivity(intent)
        }
    }

    /**
     * The listing on a chat's top card (type 1) opens its detail page.
     */
    override fun openOrderPost(activity: Activity?, key: String?) {
        openPlayDetail(activity, key)
    }

    /**
     * Unlike the numbered page methods, these three open SingleFragmentActivity without a login
     * check.
     */
    override fun openOrderManager(activity: Activity?) {
        openPage(activity, SingleFragmentActivity.PAGE_ORDERS)
    }

    override fun openBlackList(activity: Activity?) {
        openPage(activity, SingleFragmentActivity.PAGE_BLACK_LIST)
    }

    override fun openPlayPage(activity: Activity?) {
        openPage(activity, SingleFragmentActivity.PAGE_MAIN)
    }

    /**
     * A play system message's target is an order.
     */
    override fun openTarget(activity: Activity?, key: String?) {
        // Goes through openOrderDetail, so the same empty-key and login checks apply to a message
        // target.
        openOrderDetail(activity, key)
    }

    private fun openPage(activity: Activity?, page: Int) {
        // The safe call makes a null activity a no-op; the page constant travels in the same
        // "page" extra that the numbered page methods use.
        activity?.startActivity(Intent(activity, SingleFragmentActivity::class.java).putExtra("page", page))
    }
}
