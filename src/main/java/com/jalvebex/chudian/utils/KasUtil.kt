package com.jalvebex.chudian.utils

import android.content.pm.ApplicationInfo

import com.jalvebex.chudian.components.DataImpl
import com.jalvebex.chudian.components.MainImpl
import com.jalvebex.chudian.components.RecordImpl
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.liulishuo.filedownloader.FileDownloader

import tv.miroro.basis.http.Http
import tv.miroro.basis.http.HttpMonitor
import tv.miroro.basis.http.Server
import tv.miroro.basis.http.impl.ClockImpl
import tv.miroro.basis.http.impl.DnsImpl
import tv.miroro.basis.http.impl.HttpImpl
import tv.miroro.basis.http.impl.HttpMonitorImpl
import tv.miroro.basis.router.IComponent
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Data
import tv.miroro.basis.router.facade.business.Main
import tv.miroro.basis.router.facade.business.Record
import tv.miroro.basis.router.facade.component.Clock
import tv.miroro.basis.router.facade.component.Dns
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

    /**
     * Picks the Server preset: this app is no "vchushou" build, so a debug build takes the stored
     * "server_type" (CUSTOM reads its addresses beside it) and a release build RELEASE.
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
        val http = HttpImpl()
        router.register(Dns::class.java, dns)
        router.register(Clock::class.java, clock)
        router.register(HttpMonitor::class.java, monitor)
        router.register(Http::class.java, http)
        val main = MainImpl()
        val data = DataImpl()
        val record = RecordImpl()
        router.register(Main::class.java, main)
        router.register(Data::class.java, data)
        router.register(Record::class.java, record)
        listOf<IComponent>(dns, clock, monitor, http).forEach { it.init(app) }
        main.a(app)
        data.a(app)
        record.a(app)
    }

    fun initMainProcess() {
        initFileDownloader()
        initServer()
        initComponents()
        Fresco.initialize(Utils.application(), ImagePipelineConfig.newBuilder(Utils.application()).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).experiment().setNativeCodeDisabled(true).build())
    }

    fun initAsync() {
    }
}
