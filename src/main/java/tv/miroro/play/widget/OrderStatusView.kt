/*
 * A row of four equally wide labels numbered 1 to 4, whose colours show how far the order has
 * progressed to the selected step.
 */
package tv.miroro.play.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The four steps of an order (placed, accepted, playing, finished); the steps up to the selected
 * one are highlighted.
 */
class OrderStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    var selectedPosition: Int = -1
        private set

    init {
        orientation = HORIZONTAL
        // Width 0 with weight 1 gives each label a quarter of the row.
        for (i in 0 until 4) {
            addView(TextView(context).apply {
                gravity = Gravity.CENTER
                text = (i + 1).toString()
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    /**
     * Labels up to and including position get the first colour, e.g. position 1 highlights labels
     * 1 and 2. Position -1 highlights none, and 3 or more highlights all.
     */
    fun setSelectedPositon(position: Int) {
        selectedPosition = position
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).setTextColor(if (i <= position) Color.parseColor("#00A699") else Color.parseColor("#888888"))
        }
    }
}
