/*
 * An ImageView showing the entrance icon; it can sway by rotating, and it can be stopped with its
 * rotation reset to zero.
 */
package tv.miroro.play.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import tv.miroro.play.R

/**
 * The floating button that leads to the game-mate application; it sways once to draw the eye.
 */
class EntranceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    private var animator: ObjectAnimator? = null

    init {
        setImageResource(R.drawable.play_ic_manager)
    }

    fun startAnimation() {
        animator?.cancel()
        // Any running sway is cancelled first, then a new one turns from 0 to -15, to 15 and back
        // to 0 degrees over 600 ms.
        animator = ObjectAnimator.ofFloat(this, "rotation", 0f, -15f, 15f, 0f).setDuration(600).also { it.start() }
    }

    fun resume() {
        animator?.cancel()
        rotation = 0f
    }
}
