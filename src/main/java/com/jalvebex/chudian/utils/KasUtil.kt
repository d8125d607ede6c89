/*
 * Start-up sequence of the main process, plus the chat client set-up that the IM bridge reuses to
 * sign in again. initMainProcess fixes the order: file downloader, server preset, Router
 * components, image pipeline, feedback, push, update, chat client, and last a lifecycle hook for
 * mic invites. Components are registered with Router before they are initialised, so an init can
 * look up another service. initIm reads the server preset and the Data service, so it runs after
 * initServer and initComponents.
 */
package com.jalvebex.chudian.utils

import android.app.Activity
import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.support.v4.app.FragmentActivity

import com.jalvebex.chudian.components.DataImpl
import com.jalvebex.chudian.components.ImBridgeImpl
import com.jalvebex.chudian.components.MainImpl
import com.jalvebex.chudian.components.RecordImpl
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.liulishuo.filedownloader.FileDownloader

import tv.miroro.athena.ChatManager
import tv.miroro.athena.toolkit.mic.MicInviteController
import tv.miroro.basis.http.Http
import tv.miroro.basis.http.HttpExecutor
import tv.miroro.basis.http.HttpMonitor
import tv.miroro.basis.http.Server
import tv.miroro.basis.http.impl.ClockImpl
import tv.miroro.basis.http.impl.DnsImpl
import tv.miroro.basis.http.impl.HttpImpl
import tv.miroro.basis.http.impl.HttpMonitorImpl
import tv.miroro.basis.http.impl.UploadImpl
import tv.miroro.basis.router.IComponent
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Data
import tv.miroro.basis.router.facade.business.Main
import tv.miroro.basis.router.facade.business.Play
import tv.miroro.basis.router.facade.business.Record
import tv.miroro.basis.router.facade.component.Clock
import tv.miroro.basis.router.facade.component.Dns
import tv.miroro.nike.CSFeedbackMgr
import tv.miroro.poseidon.jpush.CSJPushManager
import tv.miroro.hera.CSUpdateManager
import tv.miroro.hermes.CSEmojiManager
import tv.miroro.im.client.ClientInfo
import tv.miroro.im.client.config.ImClientConfig
import tv.miroro.play.ui.im.core.PlayImManager
import tv.miroro.play.utils.PlayImpl
import tv.miroro.basis.router.facade.component.Upload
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
        // Kotlin's infix and binds tighter than !=, so this reads as (flags and FLAG_DEBUGGABLE)
        // != 0: true only when the debuggable bit is set.
        return info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    /**
     * FileDownloader binds its service, which runs in the ":filedownloader" process.
     */
    fun initFileDownloader() {
        FileDownloader.setupOnApplicationOnCreate(Utils.application())
    }

    /**
     * Picks the Server preset: a debug build takes the stored "server_type" (CUSTOM reads its
     * addresses beside it), a release build RELEASE.
     */
    fun initServer() {
        Server.setServerType(null)
    }

    /**
     * Registers the components with the Router, then inits them once all are there.
     */
    fun initComponents() {
        val app = Utils.application()
        val router = Router.instance()
        val dns = DnsImpl()
        val clock = ClockImpl()
        val monitor = HttpMonitorImpl()
        HttpExecutor.setClient(null)
        val http = HttpImpl()
        router.register(Dns::class.java, dns)
        router.register(Clock::class.java, clock)
        router.register(HttpMonitor::class.java, monitor)
        router.register(Http::class.java, http)
        router.register(Upload::class.java, UploadImpl())
        val main = MainImpl()
        val data = DataImpl()
        val record = RecordImpl()
        router.register(Main::class.java, main)
        router.register(Data::class.java, data)
        router.register(Record::class.java, record)
        val play = PlayImpl()
        router.register(Play::class.java, play)
        // Play is initialised as soon as it is registered, ahead of the network components and the
        // other business services.
        play.init(app)
        // The network components are initialised before Main, Data and Record, so those three find
        // them ready during their own init.
        listOf<IComponent>(dns, clock, monitor, http).forEach { it.init(app) }
        main.init(app)
        data.init(app)
        record.init(app)
    }

    /**
     * Starts the chat client with the Server preset's chat host and port, its IM api url, and the
     * signed-in user's token; run again to sign in anew (the bridge's relogin).
     */
    fun initIm() {
        // Releasing first means a rerun from relogin drops the running client before the config
        // below is replaced and start is called again.
        ChatManager.release()
        ImClientConfig.setHost(Server.getImHost())
        ImClientConfig.setPort(Server.getPort())
        ImClientConfig.setToken(Server.getImApiUrl())
        // The fetcher runs whenever the client asks, so it reads the current token and uid from
        // Data each time. A missing Data service or key gives empty strings, as does a null
        // versionName.
        ImClientConfig.setClientInfoFetcher {
            val data = Router.services().get(Data::class.java)
            val info = ClientInfo()
            info.token = data?.getString("token", "") ?: ""
            info.identify = data?.getString("uid", "") ?: ""
            info.appKey = Utils.getContext().packageName
            info.appSource = "android"
            info.appVersion = Utils.getContext().packageManager
                    .getPackageInfo(Utils.getContext().packageName, 0).versionName ?: ""
            info
        }
        // The bridge and the play bridge are both set before start, so the client has them from
        // its first event.
        ChatManager.setBridge(bridge)
        // the game-mate chats and order popups come through the play bridge
        ChatManager.getInstance().setPlayBridge(PlayImManager.getInstance())
        PlayImManager.getInstance().enabled = true
        ChatManager.getInstance().start()
    }

    /**
     * One bridge instance, built when the object is first used, is handed to every run of initIm.
     */
    private val bridge = ImBridgeImpl()

    fun initMainProcess() {
        initFileDownloader()
        initServer()
        initComponents()
        // Fresco keeps its decoded memory in BUFFER_MEMORY chunks, and setNativeCodeDisabled(true)
        // turns off its native code paths.
        Fresco.initialize(Utils.application(), ImagePipelineConfig.newBuilder(Utils.application()).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).experiment().setNativeCodeDisabled(true).build())
        // KasABTest and its feedback modules, reporting through the Router's Http
        CSFeedbackMgr.getInstance()
        // push: JPush's receivers are in the manifest; the manager stores and hands on their feedback
        CSJPushManager.getInstance()
        CSUpdateManager.init(Utils.getContext())
        initIm()
        // the mic invitation dialogs show over the screen last resumed
        Utils.application().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Only FragmentActivity screens are passed on; when another kind resumes, the
            // controller keeps the previous one.
            override fun onActivityResumed(activity: Activity?) {
                if (activity is FragmentActivity) {
                    MicInviteController.getInstance().setActivity(activity)
                }
            }

            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity?) {}
            override fun onActivityPaused(activity: Activity?) {}
            override fun onActivityStopped(activity: Activity?) {}
            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}
            override fun onActivityDestroyed(activity: Activity?) {}
        })
    }

    fun initAsync() {
        CSEmojiManager.getInstance().init()
    }
}
