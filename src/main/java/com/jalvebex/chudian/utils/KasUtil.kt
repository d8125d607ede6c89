package com.jalvebex.chudian.utils

import android.content.pm.ApplicationInfo

import com.liulishuo.filedownloader.FileDownloader

import tv.miroro.hera.CSUpdateManager
import tv.miroro.hermes.CSEmojiManager
import tv.miroro.zues.utils.Utils

/**
 * The app's start steps, called from AppContext for each process.
 */
object KasUtil {

    /**
     * A debuggable build (android:debuggable in the manifest).
     */
    fun isDebug(): Boolean {
        val info = Utils.getContext().applicationInfo
        return info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    /**
     * FileDownloader binds its service, which runs in the ":filedownloader" process.
     */
    fun initFileDownloader() {
        FileDownloader.setupOnApplicationOnCreate(Utils.application())
    }

    fun initMainProcess() {
        initFileDownloader()
        CSUpdateManager.init(Utils.getContext())
    }

    fun initAsync() {
        CSEmojiManager.getInstance().init()
    }
}
