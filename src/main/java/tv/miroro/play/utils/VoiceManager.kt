/*
 * Plays voice clips from URLs through one shared player, downloading a clip to a local file first
 * when it is not already there. play maps the URL to a local path and either plays that file at
 * once or starts a download whose completion renames the temp file and calls playUri. playUri
 * replaces any current player, and release hands the old player to a background executor to stop
 * and free it. The canPlay flag links these steps: play sets it and release clears it, so a
 * release between starting a download and its completion keeps that download from starting
 * playback.
 */
package tv.miroro.play.utils

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadLargeFileListener
import com.liulishuo.filedownloader.FileDownloader
import java.io.File
import java.lang.ref.WeakReference
import tv.miroro.ares.player.IPlayerCallback
import tv.miroro.ares.player.kasPlayer
import tv.miroro.athena.utils.IMUtils
import tv.miroro.internal.core.concurrent.DefaultTaskExecutor
import tv.miroro.zues.utils.KasLog
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class VoiceManager private constructor() {

    /**
     * At most one player is held at a time; playUri replaces it and release clears it.
     */
    private var player: kasPlayer? = null

    /**
     * Local paths with a download in progress; a second play for the same path during its download
     * returns with only a log line and no listener callback.
     */
    private val downloadingPaths = HashSet<String>()

    private var canPlay: Boolean = true

    fun play(context: Context, url: String, listener: OnPlayVoiceListener?) {
        canPlay = true
        val wrapCallback = WrapCallback(listener)
        // A call while something is playing acts as a stop: the current clip is released and the
        // new listener gets onPlayComplete, with no new playback even for a different URL.
        if (null != player && player!!.isPlaying()) {
            release()
            wrapCallback.onPlayComplete()
            return
        }
        if (TextUtils.isEmpty(url)) {
            wrapCallback.onError("url empty")
            return
        }
        val localPath = IMUtils.getVoiceFilePath(context, url)
        if (File(localPath).exists()) {
            // A file already on disk reports onStartDownload(true) and plays at once.
            wrapCallback.onStartDownload(true)
            this.playUri(Uri.parse(localPath), wrapCallback, true)
            return
        }

        if (downloadingPaths.contains(localPath)) {
            KasLog.log("VoiceManager", "download task is exist")
            return
        }

        downloadingPaths.add(localPath)
        wrapCallback.onStartDownload(false)
        // The clip downloads to localPath plus ".temp" and is renamed to localPath only on
        // completion, so the exists check above never sees a partial file; failures are retried
        // automatically up to 3 times and progress callbacks are suppressed.
        val downloadTask = FileDownloader.getImpl()
                .create(url)
                .setPath(localPath + ".temp")
                .setAutoRetryTimes(3)
                .setCallbackProgressIgnored()

        downloadTask.setListener(object : FileDownloadLargeFileListener() {
            override fun pending(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {}

            override fun progress(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {}

            override fun warn(task: BaseDownloadTask) {}

            override fun paused(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {}

            override fun error(task: BaseDownloadTask, throwable: Throwable) {
                // Clearing the path here lets a later play call start the download again.
                downloadingPaths.remove(localPath)
                wrapCallback.onError(throwable.message ?: "")
                KasLog.log("VoiceManager", "download fail:" + url)
                KasLog.log("VoiceManager", throwable.message)
            }

            override fun completed(task: BaseDownloadTask) {
                // targetFilePath is the temp path; after the rename, playUri still skips playback
                // if release cleared canPlay during the download, while the file stays on disk for
                // the next play.
                val file = File(task.targetFilePath)
                if (file.exists()) {
                    file.renameTo(File(localPath))
                    playUri(Uri.parse(localPath), wrapCallback, true)
                    KasLog.log("VoiceManager", "download success:" + url)
                }

                downloadingPaths.remove(localPath)
            }

        }).start()

    }

    /**
     * Passing respectCanPlay as false plays regardless of an earlier release. Each call releases
     * the previous player first, which also clears canPlay, before creating and preparing a new
     * one for the URI.
     */
    fun playUri(uri: Uri, listener: OnPlayVoiceListener?, respectCanPlay: Boolean) {
        if (respectCanPlay && !canPlay) {
            return
        }

        this.release()
        player = kasPlayer()
        player?.setCallback(object : IPlayerCallback {

            override fun onMediaError(errorCode: Int) {
                listener?.onError("media player error")
            }

            override fun onBufferStart() {}

            override fun onBufferEnd() {}

            override fun onStart() {
                listener?.onPlayStart()
            }

            override fun onSeekComplete() {}

            override fun onStop() {}

            override fun onPrepared() {}

            override fun onCompletion() {
                listener?.onPlayComplete()
            }

            override fun onResume() {
                // Restarts the current player when it reports a resume but is not playing.
                if (player != null && !player!!.isPlaying()) {
                    player?.play()
                }
            }

            override fun onProgress(progress: Int) {}
        })
        if (player != null) {
            player?.setUri(uri)
            player?.prepare()
        }

    }

    /**
     * The field is nulled and canPlay cleared at once on the calling thread, while stop and
     * release of the old instance run later on DefaultTaskExecutor.
     */
    fun release() {
        val tempPlayer = player
        player = null
        canPlay = false

        DefaultTaskExecutor.getInstance().execute(Runnable {
            tempPlayer?.stop()
            tempPlayer?.release()
            IjkMediaPlayer.native_profileEnd()
        })
        IjkMediaPlayer.native_profileEnd()
    }

    /**
     * Kotlin creates this object, and with it the single VoiceManager, on first access through
     * getInstance.
     */
    private object SingleHolder {
        private val voiceManager = VoiceManager()

        fun getVoiceManager(): VoiceManager {
            return voiceManager
        }
    }

    interface OnPlayVoiceListener {
        fun onStartDownload(hadDownload: Boolean)

        fun onError(msg: String)

        fun onPlayStart()

        fun onPlayComplete()
    }

    /**
     * Holds the listener through a WeakReference, so the manager does not keep it alive; once it
     * is collected, every callback is dropped silently.
     */
    class WrapCallback(callback: OnPlayVoiceListener?) : OnPlayVoiceListener {
        private var listenerRef: WeakReference<OnPlayVoiceListener>? = null

        init {
            if (null != callback) {
                listenerRef = WeakReference(callback)
            }
        }

        override fun onStartDownload(hadDownload: Boolean) {
            listenerRef?.get()?.onStartDownload(hadDownload)
        }

        override fun onError(msg: String) {
            listenerRef?.get()?.onError(msg)
        }

        override fun onPlayStart() {
            listenerRef?.get()?.onPlayStart()
        }

        override fun onPlayComplete() {
            listenerRef?.get()?.onPlayComplete()
        }
    }

    companion object {
        fun getInstance(): VoiceManager = SingleHolder.getVoiceManager()
    }
}
