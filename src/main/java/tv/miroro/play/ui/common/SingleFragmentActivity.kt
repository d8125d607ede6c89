/*
 * Opens one page fragment in a shared container, picked by the integer "page" extra, and lets that
 * fragment handle key and touch input before the activity does. On recreation the fragment
 * restored by the fragment manager is reused, so the extra is read only when the container is
 * empty.
 */
package tv.miroro.play.ui.common

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.KeyEvent
import android.view.MotionEvent
import tv.miroro.athena.ui.fragment.IMBlackListFragment
import tv.miroro.play.R
import tv.miroro.play.ui.base.BaseFragment
import tv.miroro.play.ui.im.PlayIMEntranceFragment
import tv.miroro.play.ui.im.PlayIMSettingsFragment
import tv.miroro.play.ui.im.PlayIMSystemFragment
import tv.miroro.play.ui.main.PlayMainFragment
import tv.miroro.play.ui.mine.PlayMineFragment
import tv.miroro.play.ui.mine.PlayOrderTabFragment
import tv.miroro.play.ui.playlist.MyPlayListFragment

/**
 * Hosts one play page, chosen by the "page" extra; keys and touches go to the page first.
 */
class SingleFragmentActivity : FragmentActivity() {

    companion object {
        const val PAGE_MAIN = 1
        const val PAGE_MINE = 2
        const val PAGE_PLAY_LIST = 3
        const val PAGE_MESSAGES = 4
        const val PAGE_ORDERS = 5
        const val PAGE_BLACK_LIST = 6
        const val PAGE_IM_SETTINGS = 7
        const val PAGE_SYSTEM_MESSAGES = 8
    }

    private var fragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.play_activity_container)
        // After a configuration change the fragment manager has already restored the page into the
        // container, so looking it up first keeps a second copy from being added.
        fragment = supportFragmentManager.findFragmentById(R.id.play_container)
        if (fragment == null) {
            fragment = when (intent.getIntExtra("page", 0)) {
                PAGE_MAIN -> PlayMainFragment()
                PAGE_MINE -> PlayMineFragment()
                PAGE_PLAY_LIST -> MyPlayListFragment.newInstance()
                PAGE_MESSAGES -> PlayIMEntranceFragment()
                PAGE_ORDERS -> PlayOrderTabFragment.newInstance()
                PAGE_BLACK_LIST -> IMBlackListFragment.newInstance(1)
                PAGE_IM_SETTINGS -> PlayIMSettingsFragment()
                PAGE_SYSTEM_MESSAGES -> PlayIMSystemFragment()
                else -> null
            }
            // A missing or unknown page value, such as the default 0, leaves no fragment, and the
            // activity closes rather than show an empty container.
            if (fragment == null) {
                finish()
                return
            }
            // commitNow attaches the page synchronously, so it is in place before the first key or
            // touch arrives.
            supportFragmentManager.beginTransaction().add(R.id.play_container, fragment!!).commitNow()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only a BaseFragment can consume the key; when it returns true the activity's default
        // handling is skipped.
        return (fragment as? BaseFragment)?.onKeyDown(keyCode, event) == true || super.onKeyDown(keyCode, event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A true result from the page stops dispatch here, so the window's views never receive
        // that touch.
        return (fragment as? BaseFragment)?.onTouchEvent(ev) == true || super.dispatchTouchEvent(ev)
    }
}
