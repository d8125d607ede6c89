/*
 * Sets up shared libraries in every process of the app, then runs per-process setup chosen by the
 * current process name. The file downloader process only initializes the downloader. The main
 * process initializes itself, starts async setup on a background executor and registers the
 * activity tracker. Any other process, or a null name, gets only the shared setup.
 */
package com.jalvebex.chudian

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process

import com.jalvebex.chudian.toolkit.SimpleActivityManager
import com.jalvebex.chudian.utils.KasUtil

import tv.miroro.basis.router.Router
import tv.miroro.internal.core.concurrent.DefaultTaskExecutor
import tv.miroro.widget.res.Res
import tv.miroro.zues.utils.Utils

open class AppContext : Application() {

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        Res.init(this)
        val debug = KasUtil.isDebug()
        // Router must be initialized before getMyProcessName, which reads Router.application().
        Router.init(Router.Config(this).debug(debug).logAlways(false))
        val process = getMyProcessName()
        when {
            "com.jalvebex.chudianchengzi:filedownloader" == process -> {
                KasUtil.initFileDownloader()
            }
            "com.jalvebex.chudianchengzi" == process -> {
                KasUtil.initMainProcess()
                DefaultTaskExecutor.getInstance().execute(Runnable {
                    KasUtil.initAsync()
                })

                SimpleActivityManager.getInstance().register(this)
            }
        }
    }

    private fun getMyProcessName(): String? {
        val pid = Process.myPid()
        val activityManager = Router.application().getSystemService(Context.
                ACTIVITY_SERVICE) as ActivityManager?
        val processInfo = activityManager?.runningAppProcesses
        // Returns the name of the first entry whose pid matches, and null if the list is null,
        // empty or has no match.
        if (processInfo != null && !processInfo.isEmpty()) {
            processInfo
                    .filter { it.pid == pid }
                    .forEach { return it.processName }
        }
        return null
    }
}
