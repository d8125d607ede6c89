/*
 * Shows the user's orders as two swipeable tabs, one titled from each entry of titleResIds, with a
 * back button that closes the hosting activity. In onViewCreated the view pager gets an
 * OrderTabAdapter built on the child fragment manager, this fragment listens to page changes,
 * orderPsts is bound to the pager, and the first tab is selected. Each tab is a
 * PlayOrderListFragment created with a one-based index.
 */
package tv.miroro.play.ui.mine

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.play_fragment_ordertab.*
import tv.miroro.play.R
import tv.miroro.play.ui.base.BaseFragment

class PlayOrderTabFragment : BaseFragment(), ViewPager.OnPageChangeListener, View.OnClickListener {
    companion object {
        /**
         * The number of entries sets the tab count, and the entry order sets both the tab titles
         * and the index each tab gets.
         */
        val titleResIds = intArrayOf(R.string.play_str_buy_order, R.string.play_str_sell_order)
        fun newInstance(): PlayOrderTabFragment {
            val fragment = PlayOrderTabFragment()
            return fragment
        }
    }

    /**
     * Declared inner so that getPageTitle can call the enclosing fragment's getString.
     */
    inner class OrderTabAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int {
            return titleResIds.size
        }

        override fun getItem(position: Int): Fragment {
            // Tabs are numbered from 1, so position 0 gets 1 and position 1 gets 2.
            return PlayOrderListFragment.newInstance(position + 1)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return getString(titleResIds[position])
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_fragment_ordertab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is set before orderPsts is bound to the pager, so the pager already has its
        // pages and titles when the binding happens.
        orderVPager.adapter = OrderTabAdapter(childFragmentManager)
        orderVPager.addOnPageChangeListener(this)
        orderPsts.setViewPager(orderVPager)
        orderPsts.setSelectItem(0)
        ivBack.setOnClickListener(this)

        orderVPager.setCurrentItem(0)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                // This finishes the whole host activity, not just this fragment.
                activity?.finish()
            }
        }
    }
}
