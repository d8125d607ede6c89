/*
 * Kotlin and Java helpers for strings, colours, drawables, dimensions, dp conversion, screen size
 * and countdown text. All of them resolve against the application context from
 * Utils.application(), so they work without an Activity. The KtExtention object holds the core
 * versions, and the top-level functions and extensions delegate to it or to AppUtils. They compile
 * into the KtExtentionKt class for Java callers.
 */
@file:JvmName("KtExtentionKt")

package tv.miroro.play.kotlin

import android.graphics.Point
import android.graphics.drawable.Drawable
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import tv.miroro.widget.res.Res
import tv.miroro.zues.utils.AppUtils
import tv.miroro.zues.utils.Utils
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

/**
 * Resource and size helpers for the play pages, read through the application context.
 */
object KtExtention {

    fun getStringById(@StringRes id: Int): String = Utils.application().getString(id)

    fun getDimenPixelSizeById(id: Int): Int = Utils.application().resources.getDimensionPixelSize(id)

    /**
     * mm:ss, or h:mm:ss from an hour on; e.g. 90 gives "01:30".
     */
    fun formatCountdown(seconds: Long): String {
        // Negative input is clamped to zero, so -5 gives "00:00". For 3725, h is 1, m is 125/60 =
        // 2 and sec is 5, giving "1:02:05".
        val s = if (seconds < 0) 0 else seconds
        val h = s / 3600
        val m = s % 3600 / 60
        val sec = s % 60
        return if (h > 0) String.format("%d:%02d:%02d", h, m, sec) else String.format("%02d:%02d", m, sec)
    }

    fun getScreenSize(): Point = AppUtils.getScreenSize(Utils.application())
}

fun displayUrl(view: FrescoThumbnailView, url: String?, width: Int = 0, height: Int = 0) {
    view.loadView(url, Res.defaultPlaceholder(), width, height)
}

fun dpToPx(dp: Float): Int = AppUtils.dp2px(Utils.application(), dp)

/**
 * Without a distinct JVM name, this extension and dpToPx(Float) would both compile to a static
 * dpToPx(float) and clash.
 */
@JvmName("floatDpToPx")
fun Float.dpToPx(): Int = dpToPx(this)

fun getStringById(@StringRes id: Int): String = KtExtention.getStringById(id)

/**
 * Same clash as floatDpToPx, here with getStringById(int).
 */
@JvmName("intGetStringById")
fun Int.getStringById(): String = KtExtention.getStringById(this)

/**
 * The message when it is not empty, otherwise the string resource.
 */
fun getStringOrDefault(msg: String?, @StringRes id: Int): String = if (msg.isNullOrEmpty()) getStringById(id) else msg

@JvmName("stringGetStringOrDefault")
fun String?.getStringOrDefault(@StringRes id: Int): String = getStringOrDefault(this, id)

fun formatCountdown(seconds: Long): String = KtExtention.formatCountdown(seconds)

fun getColorById(id: Int): Int = ContextCompat.getColor(Utils.application(), id)

fun getDrawableById(id: Int): Drawable? = ContextCompat.getDrawable(Utils.application(), id)

fun getScreenSize(): Point = KtExtention.getScreenSize()
