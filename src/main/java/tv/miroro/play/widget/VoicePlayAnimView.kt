/*
 * Draws a solid rectangle from the left edge across the given fraction of the view's width, at
 * full height, and redraws on every setScale.
 */
package tv.miroro.play.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A bar filled to the playback fraction set with setScale (0..1).
 */
class VoicePlayAnimView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint().apply { color = Color.parseColor("#00A699") }

    var scale: Float = 0f
        private set

    fun setScale(scale: Float) {
        // Clamped so the bar never runs past either edge: 1.5 becomes 1 and -0.2 becomes 0; at
        // width 200 and 0.25 it ends at x = 50.
        this.scale = scale.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width * scale, height.toFloat(), paint)
    }
}
