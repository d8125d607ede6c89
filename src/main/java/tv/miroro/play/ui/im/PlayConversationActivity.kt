/*
 * Shows one chat by placing a PlayConversationFragment, built from five string extras, into the
 * container, and gives that fragment the first chance at key and touch input. A fragment restored
 * after recreation is reused, so the extras are read only on first creation.
 */
package tv.miroro.play.ui.im

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.KeyEvent
import android.view.MotionEvent
import tv.miroro.play.R

/**
 * A play chat on its own screen, from the extras talkTo, nickName, avatar, gamemateId and orderId.
 */
class PlayConversationActivity : FragmentActivity() {

    private var fragment: PlayConversationFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.play_activity_container)
        fragment = supportFragmentManager.findFragmentById(R.id.play_container) as? PlayConversationFragment
        if (fragment == null) {
            fragment = PlayConversationFragment.newInstance(intent.getStringExtra("talkTo"), intent.getStringExtra("nickName"),
                    intent.getStringExtra("avatar"), intent.getStringExtra("gamemateId"), intent.getStringExtra("orderId"), true)
            // Added synchronously so the input handlers find the fragment from the start.
            supportFragmentManager.beginTransaction().add(R.id.play_container, fragment!!).commitNow()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return fragment?.onKeyDown(keyCode, event) == true || super.onKeyDown(keyCode, event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // When the fragment returns true, the touch never reaches the window's views.
        return fragment?.onTouchEvent(ev) == true || super.dispatchTouchEvent(ev)
    }
}
