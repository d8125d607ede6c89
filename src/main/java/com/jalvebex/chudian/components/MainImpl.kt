package com.jalvebex.chudian.components

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity

import com.jalvebex.chudian.toolkit.SimpleActivityManager

import org.json.JSONObject

import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Data
import tv.miroro.basis.router.facade.business.Main

/**
 * The app's side of Main: the activity in front (SimpleActivityManager's), the login check (a user,
 * uid and token, held in Data) and web pages (a VIEW intent). The app holds no login, recharge,
 * user space, real-name verification or target page, so the other methods do nothing.
 */
class MainImpl : Main {
    override fun a(context: Context) {

    }

    override fun init(application: Application) {

    }

    override fun a(activity: FragmentActivity) {

    }

    override fun b(activity: Activity) {

    }

    /**
     * Null when no activity is resumed.
     */
    override fun currentActivity(): Activity? {
        return SimpleActivityManager.getInstance().getCurrentActivity()

    }

    /**
     * Always false, so no code, dataInfo or handler is ever reported as handled.
     */
    override fun a(code: Int): Boolean {
        return false

    }

    override fun isLoggedIn(context: Context, dataInfo: String): Boolean {
        val data = Router.services().get(Data::class.java) ?: return false
        return !data.getString("uid", "").isNullOrEmpty() && !data.getString("token", "").isNullOrEmpty()
    }

    override fun openRechargePage(context: Context, dataInfo: String) {

    }

    override fun openRealNameVerification(activity: Activity) {
    }

    override fun openUserSpacePage(context: Context, targetUserId: String, data: JSONObject) {

    }

    override fun openWebPage(context: Context, url: String, title: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun a(context: Context, toId: String, toNickname: String, toImage: String) {

    }

    override fun openTarget(context: Context, content: String, uid: String) {

    }

    override fun a(context: Context, uid: String, datainfo: JSONObject) {

    }

    override fun a(json: String) {

    }
}
