package com.jalvebex.chudian.components

import android.app.Application
import android.content.Context

import tv.miroro.basis.router.facade.business.Record
import tv.miroro.im.client.message.ImMessage

/**
 * No-op implementation of Record: every method does nothing, and every boolean query returns
 * false.
 */
class RecordImpl : Record {

    override fun a(context: Context, uid: String) {

    }

    override fun a(context: Context, uid: String, value: Int) {

    }

    override fun e() {

    }

    override fun a(application: Application) {

    }

    override fun d(): Boolean {
        return false
    }

    override fun b(): Boolean {
        return false
    }

    override fun c(): Boolean {
        return false
    }

    override fun a(): Boolean {
        return false
    }

    /**
     * The list is ignored.
     */
    override fun a(list: List<ImMessage>) {

    }
}
