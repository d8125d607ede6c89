/*
 * Hosts the IM pages. A conversation list fragment is added once and stays, and a stack of
 * FragmentRecord entries holds the pages opened above it, each keyed by page type. Page events
 * arrive from the arguments at creation and from BusProvider while the view exists, filtered to
 * this activity. Action 2 closes a page; any other action shows one. Touch-down and back go to the
 * top record first.
 */
package tv.miroro.play.ui.im

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.play.R
import tv.miroro.play.data.event.PageEvent
import tv.miroro.play.ui.base.BaseFragment
import tv.miroro.widget.res.Animations
import tv.miroro.zues.eventbus.BusProvider

/**
 * @file PlayIMEntranceFragment
 *
 * @brief 私信首页入口 Fragment 类
 */
class PlayIMEntranceFragment : BaseFragment() {
    /**
     * Ordered bottom to top; the conversation list fragment is never in it.
     */
    private val fragmentStack = ArrayList<FragmentRecord>()
    private lateinit var conversation: PlayConversationListFragment

    /**
     * showPage and removeFragmentByPage look records up by pageType.
     */
    class FragmentRecord(val pageType: Int, val fragment: BaseFragment)

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.play_fragment_im_entrance, container, false)

        /**
         * 拦截触摸事件防止点击穿透
         */
        root.setOnTouchListener { v, event -> true }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        conversation = PlayConversationListFragment.newInstance()
        // commitNow adds the list synchronously, so it is already in the manager when the first
        // page event builds its own transaction.
        childFragmentManager.beginTransaction()
                .add(R.id.fragment_container, conversation)
                .show(conversation).commitNowAllowingStateLoss()
        // Without a pageEvent argument, the default opens page 1 for this activity.
        var pageEvent = arguments?.getParcelable<PageEvent>("pageEvent")
        if (pageEvent == null) {
            pageEvent = PageEvent()
            pageEvent.context = activity
            // 1: 私信列表页
            pageEvent.page = 1
        }
        handlePageEvent(pageEvent)
        // Registered after the first event is handled and unregistered in onDestroyView, so bus
        // events are handled only while the view exists.
        BusProvider.register(this)
    }

    override fun onDestroyView() {
        BusProvider.unregister(this)
        super.onDestroyView()
    }

    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        // Only ACTION_DOWN is offered, and only to the top record; if that page does not consume
        // it, super handles it.
        if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN && fragmentStack.size > 0) {
            val fragmentRecord = fragmentStack.last()
            if (fragmentRecord.fragment.onTouchEvent(motionEvent)) {
                return true
            }
        }
        return super.onTouchEvent(motionEvent)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode && fragmentStack.size > 0) {
            // Back asks the top record first; it is dropped from the stack only when the page
            // does not handle the key itself.
            val record = fragmentStack.last()
            if (record.fragment.onKeyDown(keyCode, event)) {
                return true
            }
            fragmentStack.removeAt(fragmentStack.size - 1)
            record.fragment.finish()
            return true
        }
        // With an empty stack back is not consumed, so the list page lets the host handle it.
        return false
    }

    @Subscribe
    fun onPageEvent(event: PageEvent) {
        if (isFinishing()) return
        // Events posted for another activity are ignored, so instances in different activities do
        // not react to each other.
        if (event.context != activity) return
        handlePageEvent(event)
    }

    private fun handlePageEvent(event: PageEvent) {
        // action 2: 关闭页面；page -1: 栈顶页面
        if (event.action == 2) {
            if (event.page == -1) {
                // Pops only the top record; an empty stack is a no-op.
                popFragment()
            } else {
                removeFragmentByPage(event.page)
            }
        } else {
            showPage(event)
        }
    }

    private fun popFragment() {
        val size = fragmentStack.size
        if (size > 0) {
            val record = fragmentStack.removeAt(size - 1)
            record.fragment.finish()
        }
    }

    private fun removeFragmentByPage(page: Int) {
        val size = fragmentStack.size
        // Only the first record with a matching type is removed; the break is needed because the
        // list shrinks while being indexed.
        for (i in 0 until size) {
            val rec = fragmentStack[i]
            if (page == rec.pageType) {
                fragmentStack.removeAt(i)
                rec.fragment.finish()
                break
            }
        }
    }

    private fun showPage(event: PageEvent) {
        val page = event.page
        if (event.page == -1) return
        // 1: 私信列表页，清空上层页面
        if (page == 1) {
            // Page 1 removes every stacked fragment from both the stack and the manager in one
            // transaction, then shows the list. These fragments are removed directly rather than
            // through finish().
            val ft = childFragmentManager.beginTransaction()
            Animations.applyFragmentAnimations(ft, true)
            if (fragmentStack.size > 0) {
                val iterator = fragmentStack.iterator()
                while (iterator.hasNext()) {
                    val record = iterator.next()
                    iterator.remove()
                    ft.remove(record.fragment)
                }
            }
            ft.show(conversation).commitAllowingStateLoss()
            return
        }
        var index = -1
        val size = fragmentStack.size
        for (i in 0 until size) {
            val record = fragmentStack[i]
            if (page == record.pageType) {
                index = i
                break
            }
        }
        // For a type not on the stack, only page 2 builds a fragment, from the event's toUid,
        // toNickName and toImage; any other type returns without change.
        if (index == -1) {
            var fragment: BaseFragment? = null
            // 2: 私信对话页
            if (page == 2) {
                fragment = PlayConversationFragment.newInstance(event.toUid, event.toNickName, event.toImage, null, null, true)
            }
            if (fragment == null) return
            val ft = childFragmentManager.beginTransaction()
            Animations.applyFragmentAnimations(ft, true)
            ft.add(R.id.fragment_container, fragment)
                    .show(fragment)
                    .commitAllowingStateLoss()
            fragmentStack.add(FragmentRecord(page, fragment))
        } else {
            // An existing record is shown again without moving it, so the stack order stays the
            // same.
            val record = fragmentStack[index]
            val ft = childFragmentManager.beginTransaction()
            Animations.applyFragmentAnimations(ft, true)
            ft.show(record.fragment).commitAllowingStateLoss()
        }
    }
}
