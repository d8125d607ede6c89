package com.jalvebex.chudian.components

import android.app.Activity
import android.app.Application
import android.content.Context
import android.support.v4.app.FragmentActivity

import org.json.JSONObject

import tv.miroro.basis.router.facade.business.Main

/**
 * No-op implementation of Main: every method does nothing, returns null, or returns false.
 */
class MainImpl : Main {
    override fun a(context: Context) {

    }

    override fun a(application: Application) {

    }

    override fun a(activity: FragmentActivity) {

    }

    override fun b(activity: Activity) {

    }

    /**
     * Callers must handle null, because no activity is ever returned here.
     */
    override fun a(): Activity? {
        return null

    }

    /**
     * Always false, so no code, dataInfo or handler is ever reported as handled.
     */
    override fun a(code: Int): Boolean {
        return false

    }

    override fun a(context: Context, dataInfo: String): Boolean {
        return false
    }

    override fun b(context: Context, dataInfo: String) {

    }

    override fun a(activity: Activity) {
    }

    override fun b(context: Context, targetUserId: String, data: JSONObject) {

    }

    override fun a(context: Context, url: String, title: String) {

    }

    override fun a(context: Context, toId: String, toNickname: String, toImage: String) {

    }

    override fun b(context: Context, content: String, uid: String) {

    }

    override fun a(context: Context, uid: String, datainfo: JSONObject) {

    }

    override fun a(json: String) {

    }
}
