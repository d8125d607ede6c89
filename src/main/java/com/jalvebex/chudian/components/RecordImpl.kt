/*
 * Implements Record with no behaviour: each action does nothing and each status query returns
 * false, so callers always see nothing busy, live, active or recording.
 */
package com.jalvebex.chudian.components

import android.app.Application
import android.content.Context

import tv.miroro.basis.router.facade.business.Record
import tv.miroro.im.client.message.ImMessage

class RecordImpl : Record {

    override fun showProfile(context: Context, uid: String) {

    }

    override fun startRecording(context: Context, uid: String, value: Int) {

    }

    override fun stop() {

    }

    override fun init(application: Application) {

    }

    override fun isBusy(): Boolean {
        return false
    }

    override fun isLive(): Boolean {
        return false
    }

    override fun isBackgroundActive(): Boolean {
        return false
    }

    override fun isRecording(): Boolean {
        return false
    }

    /**
     * Incoming messages are dropped unread.
     */
    override fun handleMessages(list: List<ImMessage>) {

    }
}
