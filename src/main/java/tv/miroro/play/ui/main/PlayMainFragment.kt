/*
 * Shows two swipeable pages under a tab strip, with a home fragment on page 0 and a conversation
 * list on page 1. The fragment listens to its own ViewPager, so onPageSelected keeps
 * currentPosition in step and swaps the top button's icon. The click handler and
 * setUserVisibleHint both read currentPosition. On API 23 and later the tab bar is made taller by
 * the status-bar height, and the strip and both buttons are moved down by the same amount.
 * MainAdapter creates each page fragment lazily, stores it in this fragment's fields, and gives
 * every tab the same red-dot range and margins.
 */
package tv.miroro.play.ui.main

import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import kotlinx.android.synthetic.main.play_fragment_play_main.*
import tv.miroro.play.R
import tv.miroro.play.kotlin.dpToPx
import tv.miroro.play.kotlin.getStringById
import tv.miroro.play.ui.base.BaseFragment
import tv.miroro.play.ui.im.PlayConversationListFragment
import tv.miroro.zues.utils.T
import tv.miroro.zues.utils.systemBar.SystemBarUtil
import tv.miroro.zues.widget.psts.Margins
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip

class PlayMainFragment : BaseFragment(), ViewPager.OnPageChangeListener {
    // 0: home page, 1: conversation list
    val pageTypes = arrayOf(0, 1)
    /**
     * Set by MainAdapter.getItem on the first request for page 0, so later requests return this
     * same instance. It stays null until then, and in that case setUserVisibleHint forwards
     * nothing.
     */
    var homeFragment: Fragment? = null
    var conversationFragment: PlayConversationListFragment? = null

    /**
     * Written only by onPageSelected. Its start value of 0 matches the pager's first page, which
     * is shown without a selection callback.
     */
    var currentPosition: Int = 0
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_fragment_play_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The child fragment manager makes the page fragments nested children of this fragment.
        val adapter = MainAdapter(childFragmentManager)
        vpMain.adapter = adapter
        vpMain.addOnPageChangeListener(this)
        slidingTabStrip.setViewPager(vpMain)

        // Adds the status-bar height (for example 24 px) to flTab's height and to each top margin
        // below, so the tabs and buttons sit under the status bar rather than behind it.
        if (Build.VERSION.SDK_INT >= 23) {
            val barHeight = SystemBarUtil.getStatusBarHeight(context)
            flTab.layoutParams.height += barHeight
            // A view whose layout params carry no margins fails this check and keeps its position,
            // which avoids a ClassCastException.
            if (slidingTabStrip.layoutParams is ViewGroup.MarginLayoutParams) {
                (slidingTabStrip.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin += barHeight
                }
            }
            if (btnToMine.layoutParams is ViewGroup.MarginLayoutParams) {
                (btnToMine.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin += barHeight
                }
            }
            if (btnSearch.layoutParams is ViewGroup.MarginLayoutParams) {
                (btnSearch.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin += barHeight
                }
            }
        }
        // Only the conversation page (position 1) gives the button an action; on the home page a
        // click does nothing.
        btnToMine.setOnClickListener {
            when (currentPosition) {
                1 -> {
                    T.show(getStringById(R.string.play_please_wait))
                }
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint is passed on only while the home page is current, and only when it is true; a
        // false hint is never forwarded.
        if (isVisibleToUser && currentPosition == 0) {
            homeFragment?.setUserVisibleHint(true)
        }
    }


    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * The icon is a settings entrance on page 1 and the mine selector on page 0. When view is null
     * because the view is not created, the icon change is skipped but the position is still
     * recorded.
     */
    override fun onPageSelected(position: Int) {
        currentPosition = position
        if (position == 1) {
            view?.findViewById<ImageView>(R.id.btnToMine)?.setImageResource(R.drawable.im_settings_entrance)
        } else if (position == 0) {
            view?.findViewById<ImageView>(R.id.btnToMine)?.setImageResource(R.drawable.play_icon_mine_selector)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {

    }

    /**
     * Inner, so that getItem can store the fragments it creates in the outer fragment's fields.
     */
    inner class MainAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm), PagerSlidingTabStrip.RedDotProvider {
        /**
         * Built once from dp values converted to pixels, and returned unchanged for every tab.
         */
        private val margins: Margins = Margins(3f.dpToPx(), (-6f).dpToPx(), 0, 0)
        /**
         * Returned as the same array for every position.
         */
        private val redDotRange: IntArray = intArrayOf(1, 6)

        override fun getCount(): Int {
            return pageTypes.size
        }

        /**
         * Each fragment is created on first request and then reused. Any pageTypes value other
         * than 0 gives the conversation list.
         */
        override fun getItem(position: Int): Fragment {
            if (pageTypes[position] == 0) {
                if (homeFragment == null) {
                    homeFragment = PlayHomeFragment()
                }
                return homeFragment as Fragment
            } else {
                if (conversationFragment == null) {
                    conversationFragment = PlayConversationListFragment()
                }
                return conversationFragment as Fragment
            }
        }

        /**
         * The title is picked by page type, the same way getItem picks the fragment.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return if (pageTypes[position] == 0) {
                getString(R.string.play_str_main_home_title)
            } else {
                getString(R.string.play_str_message_home_title)
            }
        }

        override fun getRedDotRange(position: Int): IntArray {
            return redDotRange
        }

        override fun getRedDotMargins(position: Int): Margins {
            return margins
        }
    }
}
