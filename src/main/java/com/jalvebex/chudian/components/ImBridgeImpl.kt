/*
 * Implements the chat module's IMBridge callbacks for this app. Navigation goes through services
 * looked up from Router at call time, so each call quietly does nothing while its service is
 * unregistered. Notices from the chat module become toasts posted to the main thread. relogin
 * restarts the whole chat client through KasUtil.initIm.
 */
package com.jalvebex.chudian.components

import android.app.Activity
import android.content.Context
import android.support.v4.app.FragmentActivity

import com.jalvebex.chudian.toolkit.SimpleActivityManager
import com.jalvebex.chudian.utils.KasUtil

import org.json.JSONObject

import tv.miroro.athena.model.im.KasImContact
import tv.miroro.athena.toolkit.bridge.IMBridge
import tv.miroro.athena.utils.VoicePlayer
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Data
import tv.miroro.basis.router.facade.business.Main
import tv.miroro.basis.router.facade.business.Record
import tv.miroro.basis.router.facade.listener.SimpleCallback
import tv.miroro.basis.rxjava.RxExecutor
import tv.miroro.basis.rxjava.thread.EventThread
import tv.miroro.im.client.nav.NavItem
import tv.miroro.zues.utils.T
import tv.miroro.zues.utils.Utils

/**
 * The app's side of the chat module: the current screen, pages opened through the Main and Record
 * services, and notices shown as toasts. QQ sign-in is not part of this app, so its hooks do
 * nothing and group requests cannot be answered.
 */
class ImBridgeImpl : IMBridge() {

    override fun bindActivity(activity: Activity?) {
    }

    override fun openPageByType(context: Context?, type: Int) = updateLevel(type)

    /**
     * Routes by the nav item's type. Type 5 opens a user space, and 99 opens a web page with the
     * target key as the URL and the name as the title. Any other type opens the generic target. A
     * null item or an unregistered Main returns quietly.
     */
    override fun openNavItem(context: Context?, navItem: NavItem?, jsonObject: JSONObject?) {
        val item = navItem ?: return
        val main = Router.services().get(Main::class.java) ?: return
        when (item.type) {
            5 -> main.openUserSpace(context, item.targetKey, jsonObject)
            99 -> main.openWebPage(context, item.targetKey, item.name)
            else -> main.openTarget(context, item.targetKey, item.metaTargetKey)
        }
    }

    /**
     * Both this and setFlagEnabled end in showNotice, which drops null or empty messages.
     */
    override fun setStatusCode(message: String?, opration: Int) {
        showNotice(message)
    }

    override fun setFlagEnabled(message: String?, ensure: Boolean) {
        showNotice(message)
    }

    override fun showContact(kasImContact: KasImContact?) {
        val contact = kasImContact ?: return
        // The notice text is the contact's name, a space, then the app's localized online string.
        showNotice(contact.mName + " " + Utils.getAppContext().getString(tv.miroro.athena.R.string.im_contact_list_online))
    }

    override fun isReady(): Boolean = true

    override fun isAvailable(): Boolean = true

    override fun getCurrentActivity(): Activity? = SimpleActivityManager.getInstance().getCurrentActivity()

    override fun onTabSelected(tabIndex: Int) {
    }

    /**
     * Only an Activity context can be finished; any other context is ignored.
     */
    override fun finishPage(context: Context?) {
        (context as? Activity)?.finish()
    }

    override fun openUrl(context: Context?, title: String?, url: String?, anchor: String?) {
        Router.services().get(Main::class.java)?.openWebPage(context, url, title)
    }

    override fun openNavItemPage(context: Context?, navItem: NavItem?) {
        openNavItem(context, navItem, null)
    }

    override fun openNavItemWithParams(context: Context?, navItem: NavItem?, params: MutableMap<String, String>?) {
        // The string map becomes a JSONObject of the same pairs, while a null map passes null on,
        // just as openNavItemPage does.
        openNavItem(context, navItem, if (params == null) null else JSONObject(params as Map<*, *>))
    }

    override fun requestWithCallback(requestCode: Int, promoteStyle: Int, callback: SimpleCallback?) {
    }

    override fun setLoginEnabled(context: Context?, isSuccess: Boolean) {
    }

    override fun handleTencentToken(token: String?) {
    }

    override fun onQqVerify(content: String?) {
        showNotice(content)
    }

    override fun updateLevel(level: Int) {
        // The level is stored as text under the key "level" in the Data service, so 3 becomes "3";
        // nothing happens while Data is unregistered.
        Router.services().get(Data::class.java)?.put("level", level.toString())
    }

    override fun notifyChanged(context: Context?) {
    }

    override fun relogin(context: Context?) {
        // initIm releases the running ChatManager first, so this signs in again with whatever
        // token Data holds now.
        KasUtil.initIm()
    }

    override fun enterMicRoom(activity: FragmentActivity?, micRoomId: String?, mc: String?, targetKey: String?) {
        Router.services().get(Record::class.java)?.start(activity, micRoomId, 0)
    }

    override fun navigate(context: Context?, navItem: NavItem?, extra: JSONObject?) {
        openNavItem(context, navItem, extra)
    }

    override fun prepareToPlay(context: Context?) {
        // Any voice message still playing is stopped, so it does not overlap the playback that
        // follows.
        if (VoicePlayer.getInstance().isPlaying) {
            VoicePlayer.getInstance().stop()
        }
    }

    override fun replyGroupApply(applyId: Long, action: Int, callback: SimpleCallback?) {
        // The callback always hears a failure with code -1 and an empty message, and no request is
        // made.
        callback?.onFailure(-1, "", null)
    }

    private fun showNotice(message: String?) {
        if (message.isNullOrEmpty()) {
            return
        }
        // The toast is posted to the main thread, so showNotice can be called from any thread; it
        // is shown with the application context rather than a screen.
        RxExecutor.post(null, EventThread.MAIN_THREAD, Runnable { T.show(Utils.getAppContext(), message) })
    }
}
