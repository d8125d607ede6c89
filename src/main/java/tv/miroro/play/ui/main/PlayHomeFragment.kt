/*
 * Builds a home screen with a poster carousel, a paged star wall, a sort/select bar with drop-down
 * popups, a horizontal recommend row and a four-column grid that loads more pages. onCreate makes
 * the presenter, and onViewCreated wires every view, attaches the presenter and asks it for home
 * data. The public setters setPoster, setStarWall, setFilters and setNavItems fill each section,
 * and showState switches between the grid, the empty view and the load-more flags. The flags
 * refreshing and showEmpty are shared by the refresh handlers and showState, and the popup fields
 * are replaced by setFilters and read by the bar's click handlers. itemWidth is shared by the
 * recommend binding and onConfigurationChanged.
 */
package tv.miroro.play.ui.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.jalvebex.miroro.widget.convenientbanner.ConvenientBanner
import com.jalvebex.miroro.widget.convenientbanner.holder.CBViewHolderCreator
import com.jalvebex.miroro.widget.convenientbanner.holder.Holder
import com.jalvebex.miroro.widget.convenientbanner.listener.OnItemClickListener

import kotlinx.android.synthetic.main.play_fragment_play_home.*

import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Data
import tv.miroro.basis.router.facade.business.Play
import tv.miroro.play.R
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.FilterBean
import tv.miroro.play.data.bean.TargetBean
import tv.miroro.play.kotlin.dpToPx
import tv.miroro.play.kotlin.getScreenSize
import tv.miroro.play.ui.adapter.CommonPlayAdapter
import tv.miroro.play.ui.adapter.OnPlayItemClickListener
import tv.miroro.play.ui.adapter.viewholder.BannerHolder
import tv.miroro.play.ui.adapter.viewholder.StarBannerHolder
import tv.miroro.play.ui.base.BaseFragment
import tv.miroro.play.ui.main.popup.OnSelectListener
import tv.miroro.play.ui.main.popup.OnSortListener
import tv.miroro.play.ui.main.popup.PlayHomeSelectPopup
import tv.miroro.play.ui.main.popup.PlayHomeSortPopup
import tv.miroro.play.ui.main.presenter.PlayHomePresenter
import tv.miroro.play.utils.PlayUtil
import tv.miroro.play.widget.CommonItemDecoration
import tv.miroro.zues.utils.T
import tv.miroro.zues.widget.adapterview.LoadMoreListener
import tv.miroro.zues.widget.adapterview.loadmore.DefaultLoadMoreView
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter
import tv.miroro.zues.widget.scrollableview.CanScrollVerticallyDelegate
import tv.miroro.zues.widget.scrollableview.OnFlingOverListener

/**
 * The fragment is also the click listener for poster pages, because each BannerHolder is built
 * with it, so poster taps arrive in onItemClick below.
 */
class PlayHomeFragment: BaseFragment(), OnItemClickListener<CommonBean> {

    /**
     * Created in onCreate and released in onDestroy, so every use goes through a safe call.
     */
    var presenter: PlayHomePresenter? = null
        private set
    var playAdapter: CommonPlayAdapter? = null
        private set

    private var banner: ConvenientBanner<CommonBean>? = null
    private var startBanner: ConvenientBanner<List<CommonBean>>? = null
    private var sortPopup: PlayHomeSortPopup? = null
    private var selectPopup: PlayHomeSelectPopup? = null
    private var recommendAdapter: CommonRecyclerViewAdapter<TargetBean>? = null
    /**
     * Holds the last scroll animation so that a new tap can cancel one still running before it
     * starts another.
     */
    private var animator: ValueAnimator? = null

    /**
     * Set only by pull-to-refresh, and cleared in showState(2) once the spinner has been stopped.
     */
    private var refreshing = false
    /**
     * Gates the empty view in showState(1); the reload button and showState(2) set it back to
     * true.
     */
    private var showEmpty = true
    /**
     * Pixel width of each recommend item, recomputed on configuration change.
     */
    private var itemWidth = 0
    /**
     * These lists are passed to the banners by reference in setPages, so the setters change them
     * in place and then notify the banner.
     */
    private var bannerData: MutableList<CommonBean> = mutableListOf()
    private var starBannerData: MutableList<List<CommonBean>> = mutableListOf()
    /**
     * Lets the floating button animation be scheduled only once per fragment instance.
     */
    private var animationPending = true

    // lets the list take over the scroll once the content above it is scrolled away
    private val scrollDelegate = object {
        fun canScrollVertically(direction: Int) = rvPlay.innerRecyclerView.canScrollVertically(direction)
        fun onFlingOver(y: Int, duration: Long) = rvPlay.innerRecyclerView.smoothScrollBy(0, y)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must exist before onViewCreated, which attaches it and starts the first load.
        presenter = PlayHomePresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_fragment_play_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_blue_bright)

        banner = view.findViewById(R.id.banner)
        banner?.setPages(object : CBViewHolderCreator<CommonBean> {
            override fun getLayoutId(): Int = R.layout.play_item_banner_item
            override fun createHolder(itemView: View): Holder<CommonBean> = BannerHolder(itemView, this@PlayHomeFragment)
        }, bannerData)
        val indicators = intArrayOf(R.drawable.play_icon_banner_indicator_normal, R.drawable.play_icon_banner_indicator_selected)
        banner?.setPageIndicatorPosition(Gravity.END or Gravity.BOTTOM, 0, 0, dpToPx(10f), dpToPx(6f))
        banner?.setPageIndicator(indicators)
        banner?.startTurning(6000)

        startBanner = view.findViewById(R.id.start_banner)
        startBanner?.setPages(object : CBViewHolderCreator<List<CommonBean>> {
            override fun getLayoutId(): Int = R.layout.play_three_item_start_banner
            // Each star page gets its own listener, which maps the tapped slot to the bean at that
            // index in the page's list.
            override fun createHolder(view: View?): Holder<List<CommonBean>> = StarBannerHolder(view,
                    object : OnItemClickListener<List<CommonBean>> {
                        override fun onItemClick(view: View?, data: List<CommonBean>?) {
                            var commonBean: CommonBean? = null
                            // If the view id matches none of the three slots, commonBean stays
                            // null and is still passed on to routeCommonBean.
                            when {
                                view?.id == R.id.rl_star1 -> {
                                    commonBean = data?.get(0)
                                }

                                view?.id == R.id.rl_star2 -> {
                                    commonBean = data?.get(1)
                                }

                                view?.id == R.id.rl_star3 -> {
                                    commonBean = data?.get(2)
                                }
                            }
                            // Routing is skipped when the fragment no longer has a context.
                            context?.let {
                                PlayUtil.routeCommonBean(it, commonBean)
                            }
                        }
                    })
        }, starBannerData)
        val starIndicators = intArrayOf(R.drawable.play_icon_star_banner_indicator_normal, R.drawable.play_icon_star_banner_indicator_selected)
        startBanner?.setPageIndicatorPosition(Gravity.CENTER or Gravity.BOTTOM, 0, 0, 0, 0)
        startBanner?.setPageIndicator(starIndicators)

        val layoutManager = GridLayoutManager(context, 4)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Header and footer rows span all four columns. Other rows ask CommonPlayAdapter
                // for a span based on the item type, with the header count subtracted first: with
                // two headers, grid position 5 reads adapter item 3.
                if (rvPlay.isHeaderView(position) || rvPlay.isFooterView(position)) {
                    return 4
                } else {
                    return CommonPlayAdapter.adjustSpanSize(
                            playAdapter?.getItemViewType(position - rvPlay.headerViewCount) ?: 0, 4)
                }
            }
        }
        rvPlay.layoutManager = layoutManager
        rvPlay.addItemDecoration(CommonItemDecoration(layoutManager, dpToPx(2f)))
        playAdapter = CommonPlayAdapter(object : OnPlayItemClickListener<CommonBean>{
            override fun onItemClick(view: View?, bean: CommonBean?) {
                PlayUtil.routeCommonBean(context!!, bean)
            }
        })
        rvPlay.setAdapter(playAdapter)

        // The inner list only loads more. Pull-to-refresh comes from refreshLayout, so the list's
        // own pull-to-refresh is turned off.
        rvPlay.setLoadMoreFooter(DefaultLoadMoreView(context))
        rvPlay.setPullToRefreshEnabled(false)
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Marks this load as a pull refresh so that showState(1) leaves the list alone and
                // showState(2) stops the spinner.
                refreshing = true
                presenter?.loadHomeData(true)
                // The sort and select labels return to their default text and color whenever data
                // is reloaded from the top.
                tvSort.text = getString(R.string.play_str_sort)
                tvSelect.text = getString(R.string.play_str_select)
                tvSelect.setTextColor(ContextCompat.getColor(context!!, R.color.play_second_black))
            }
        })
        emptyView.setReloadListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reloading from the empty view allows showState(1) to show its loading view
                // again.
                showEmpty = true
                presenter?.loadHomeData(true)
                tvSort.text = getString(R.string.play_str_sort)
                tvSelect.text = getString(R.string.play_str_select)
                tvSelect.setTextColor(ContextCompat.getColor(context!!, R.color.play_second_black))
            }
        })
        rvPlay.setLoadMoreListener(object : LoadMoreListener {
            override fun onLoadMore() {
                presenter?.reloadGameList()
            }
        })
        // A 44 dp bottom inset is used when no recommend row is shown; setFilters raises it to 82
        // dp when the row appears.
        rvPlay.innerRecyclerView.setPadding(0, 0, 0, dpToPx(44f))
        // The grid stays hidden until showState(2) shows it.
        rvPlay.visibility = View.GONE

        // The outer scroll view asks the inner list whether it can still scroll, and hands
        // leftover fling distance to it through scrollDelegate.
        svContent.setCanScrollVerticallyDelegate(object : CanScrollVerticallyDelegate {
            override fun canScrollVertically(direction: Int): Boolean {
                return scrollDelegate.canScrollVertically(direction)
            }
        })
        svContent.setOnFlingOverListener(object : OnFlingOverListener {
            override fun onFlingOver(y: Int, duration: Long) {
                scrollDelegate.onFlingOver(y, duration)
            }
        })
        // The bar is scrolled to the top before the popup opens. If setFilters found no targets,
        // sortPopup is null and the tap does nothing.
        tvSort.setOnClickListener {
            executeAfterScroll({
                context?.let {
                    sortPopup?.let {
                        it.showAsDropDown(tvSort)
                        flMask?.visibility = View.VISIBLE
                        setArrowDrawable(tvSort, true)
                    }
                }
            })
        }
        tvSelect.setOnClickListener {
            executeAfterScroll({
                context?.let {
                    selectPopup?.let {
                        it.showAsDropDown(tvSort)
                        flMask?.visibility = View.VISIBLE
                        setArrowDrawable(tvSelect, true)
                    }
                }
            })
        }
        // Four items fill the screen width minus 19 dp, and each item gives up 9 dp for its
        // offsets. With a 1080 px screen where 19 dp is 57 px and 9 dp is 27 px, this is (1080 -
        // 57) / 4 = 255 by integer division, minus 27, which gives 228 px.
        itemWidth = (getScreenSize().x - dpToPx(19f)) / 4 - dpToPx(9f)
        rvRecommend.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvRecommend.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // 4.5 dp on each side adds up to the 9 dp that itemWidth subtracts per item, so
                // item width plus offsets equals a quarter of the usable width.
                outRect.set(dpToPx(4.5f), 0, dpToPx(4.5f), 0)
            }
        })
        recommendAdapter = object : CommonRecyclerViewAdapter<TargetBean>(null, R.layout.play_item_recommend_select_item,
                object : tv.miroro.zues.widget.adapterview.OnItemClickListener {
                    override fun onItemClick(view: View?, position: Int) {
                        // A tap only toggles the target inside the select popup; the choice takes
                        // effect through that popup's select listener.
                        val bean = recommendAdapter?.getItem(position)
                        selectPopup?.toggleTarget(bean)
                    }
                }) {
            override fun bindItem(holder: CommonRecyclerViewAdapter.ViewHolder?, item: TargetBean) {
                holder?.itemView?.layoutParams?.width = itemWidth
                val tvName = holder?.findView(R.id.tvName) as TextView?
                tvName?.text = item.name
                // The item whose targetKey equals the presenter's gameId is drawn as selected, and
                // every other item as normal, so each rebind recomputes the highlight.
                if (item.targetKey == presenter?.gameId) {
                    tvName?.setTextColor(ContextCompat.getColor(context!!, R.color.play_selected_green))
                    tvName?.setBackgroundResource(R.drawable.play_bg_home_select_selected)
                } else {
                    tvName?.setTextColor(ContextCompat.getColor(context!!, R.color.play_second_black))
                    tvName?.setBackgroundResource(R.drawable.play_bg_home_select_normal)
                }
            }
        }
        rvRecommend.adapter = recommendAdapter
        btn.setOnClickListener {
            Router.instance().get(Play::class.java)?.openGameMate(activity)
        }
        // The button starts hidden and is shown only when the "use_gamemate" flag read through the
        // router is true; onResume reads the flag again.
        if (Router.instance().get(Data::class.java)?.getBoolean("use_gamemate", false) == true) {
            btn.visibility = View.VISIBLE
        }
        // The presenter is attached before the first load so that it has a view to report back to.
        presenter?.attachView(this)
        presenter?.loadHomeData(true)
    }

    override fun onResume() {
        super.onResume()
        // The flag is read on every resume, so the button can appear or disappear between visits.
        if (Router.instance().get(Data::class.java)?.getBoolean("use_gamemate", false) == true) {
            btn.visibility = View.VISIBLE
            btn.resume()
        } else {
            btn.visibility = View.GONE
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This can run before the view exists, hence the null-safe btn. The animation is queued
        // only if the button is already visible, and animationPending stops it from being queued
        // twice.
        if (isVisibleToUser && btn?.visibility == View.VISIBLE && animationPending) {
            animationPending = false
            // The animation starts 5000 ms after the fragment first becomes visible, if btn still
            // exists at that time.
            btn.postDelayed(object : Runnable{
                override fun run() {
                    btn?.startAnimation()
                }
            }, 5000)
        }
    }

    /**
     * Handles taps on poster pages built with this fragment as their listener.
     */
    override fun onItemClick(view: View?, data: CommonBean?) {
        PlayUtil.routeCommonBean(context!!, data)
    }

    // Scrolls the sort/select bar to the top first, then runs the action
    private fun executeAfterScroll(function: () -> Unit) {
        // If the bar is already within 5 px of the scroll position, the action runs at once
        // without any animation.
        if (Math.abs(svContent.scrollY - rlSortSelect.top) > 5) {
            animator?.cancel()
            // A scroll still in flight is cancelled first, so only the newest request can run its
            // action.
            animator = svContent.animateScroll(rlSortSelect.top)
            animator?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The listener removes itself before running the action, so it fires once per
                    // tap.
                    animation.removeListener(this)
                    function()
                }

                // On cancel the listener is removed without running the action, so an interrupted
                // scroll drops its popup.
                override fun onAnimationCancel(animation: Animator) {
                    animation.removeListener(this)
                }
            })
            animator?.start()
        } else {
            function()
        }
    }

    /**
     * Each status code maps to a fixed mix of grid visibility, spinner, empty-view page and
     * load-more flag.
     */
    override fun showState(status: Int) {
        when (status) {
            1 -> {
                // During a pull refresh, or when showEmpty is false, the current grid stays on
                // screen instead of being replaced by the empty view.
                if (!refreshing && showEmpty) {
                    rvPlay.visibility = View.GONE
                    emptyView.showView(1)
                }
            }

            2 -> {
                // Stops the refresh spinner only when a pull refresh is under way, then shows the
                // grid and the empty view's page 2.
                if (refreshing) {
                    refreshLayout.isRefreshing = false
                    refreshing = false
                }
                showEmpty = true
                rvPlay.visibility = View.VISIBLE
                emptyView?.showView(2)
            }

            // Statuses 3, 4 and 5 all stop the spinner, hide the grid and pass the same code on to
            // the empty view.
            3, 4, 5 -> {
                refreshLayout.isRefreshing = false
                rvPlay.visibility = View.GONE
                emptyView.showView(status)
            }

            6 -> {
                refreshLayout.isRefreshing = false
                rvPlay.visibility = View.GONE
                // Also ends paging, so the load-more footer stops asking for pages.
                rvPlay.setHasMoreItems(false)
                emptyView.showView(6)
            }

            // A toast reports that there is no more data, and paging is turned off while the grid
            // stays visible.
            7 -> {
                T.show(context, R.string.play_str_nomoredata)
                rvPlay.setHasMoreItems(false)
            }

            8 -> {
                // Turns paging back on after data has arrived.
                rvPlay.setHasMoreItems(true)
            }
        }
    }

    fun setPoster(data: ArrayList<CommonBean>?) {
        bannerData.clear()
        // Null and empty lists both hide the carousel; the list is cleared first, so old posters
        // never linger.
        if (!data.isNullOrEmpty()) {
            banner?.visibility = View.VISIBLE
            bannerData.addAll(data!!)
        } else {
            banner?.visibility = View.GONE
        }
        banner?.notifyDataSetChanged()
    }

    // Groups the stars into pages of three; the remainder forms a last page
    fun setStarWall(data: ArrayList<CommonBean>?) {
        starBannerData.clear()
        if (!data.isNullOrEmpty()) {
            // Seven stars give pages = 2 and remain = 1, so the pages are [0,1,2], [3,4,5] and
            // [6]. Six stars give exactly two full pages.
            val pages = data!!.size / 3
            val remain = data.size % 3
            for (i in 0 until pages) {
                val items = ArrayList<CommonBean>()
                items.add(data[3 * i])
                items.add(data[3 * i + 1])
                items.add(data[3 * i + 2])
                starBannerData.addAll(listOf(items))
            }
            val items = ArrayList<CommonBean>()
            for (i in 0 until remain) {
                items.add(data[3 * pages + i])
            }
            // A trailing page is added only when the count is not a multiple of three, so no empty
            // page appears.
            if (!items.isEmpty()) {
                starBannerData.addAll(listOf(items))
            }
            startBanner?.visibility = View.VISIBLE
        } else {
            startBanner?.visibility = View.GONE
        }
        startBanner?.notifyDataSetChanged()
    }

    fun setFilters(targets: ArrayList<TargetBean>?, filters: ArrayList<FilterBean>?, recommend: ArrayList<TargetBean>?) {
        // Both popups are rebuilt on every call, and each stays null when its list is null or
        // empty, which makes the matching bar tap do nothing.
        sortPopup = null
        if (!targets.isNullOrEmpty()) {
            sortPopup = PlayHomeSortPopup(context!!, targets!!)
            sortPopup?.setListener(object : OnSortListener {
                override fun onSort(position: Int, targetBean: TargetBean) {
                    presenter?.selectTarget(targetBean)
                    tvSort.text = targetBean.name
                }
            })
            // When a popup closes, the mask is hidden and the arrow is reset, however the popup
            // was dismissed.
            sortPopup?.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    flMask?.visibility = View.GONE
                    setArrowDrawable(tvSort, false)
                }
            })
        }
        selectPopup = null
        if (!filters.isNullOrEmpty()) {
            selectPopup = PlayHomeSelectPopup(context!!, filters!!)
            selectPopup?.setOnSelectListener(object : OnSelectListener {
                override fun onSelect(param: MutableMap<String, String?>, subscribed: Boolean, count: Int) {
                    if (subscribed) {
                        if (count == 0) {
                            tvSelect.text = context!!.getString(R.string.play_str_select)
                            tvSelect.setTextColor(ContextCompat.getColor(context!!, R.color.play_second_black))
                        } else {
                            tvSelect.text = context!!.getString(R.string.play_str_select_x, count)
                            tvSelect.setTextColor(ContextCompat.getColor(context!!, R.color.play_first_black))
                        }
                        // Only a subscribed selection is applied. Entries with null values are
                        // dropped before the remaining map is handed to the presenter.
                        presenter?.applyParam(param.filterValues { it != null }.mapValues { it.value!! })
                        // Rebinds the recommend row so that its highlights are recomputed against
                        // the presenter's gameId.
                        recommendAdapter?.notifyDataSetChanged()
                    }
                }
            })
            selectPopup?.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    flMask?.visibility = View.GONE
                    setArrowDrawable(tvSelect, false)
                }
            })
        }
        // When the recommend row is visible, the bottom inset rises from 44 dp to 82 dp; the
        // adapter gets the list even when it is null or empty.
        if (!recommend.isNullOrEmpty()) {
            rvRecommend.visibility = View.VISIBLE
            rvPlay.innerRecyclerView.setPadding(0, 0, 0, dpToPx(82f))
        } else {
            rvRecommend.visibility = View.GONE
            rvPlay.innerRecyclerView.setPadding(0, 0, 0, dpToPx(44f))
        }
        recommendAdapter?.setData(recommend)
    }

    fun setNavItems(refresh: Boolean, data: List<CommonBean>?) {
        // An empty page while the grid already has items and this is not a refresh ends paging
        // with a toast (status 7). An empty first page or refresh shows the empty view instead
        // (status 6).
        if (data.isNullOrEmpty()) {
            if ((playAdapter?.itemCount ?: 0) != 0 && !refresh) {
                showState(7)
            } else {
                showState(6)
            }
        } else {
            showState(2)
            showState(8)
        }
        // A refresh replaces the grid contents and a load-more appends to them; this runs even
        // when data is null or empty.
        if (refresh) {
            playAdapter?.setItems(data)
        } else {
            playAdapter?.addItems(data)
        }
    }

    /**
     * Passing true draws play_icon_up, which the bar shows while its popup is open; false draws
     * play_icon_down.
     */
    private fun setArrowDrawable(view: TextView?, down: Boolean) {
        view?.let {
            if (down) {
                it.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.play_icon_up, 0)
            } else {
                it.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.play_icon_down, 0)
            }
        }
    }

    override fun onDestroy() {
        // The presenter is released before the fragment finishes its own teardown.
        presenter?.destroy()
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Same formula as in onViewCreated, so recommend items and popup widths follow the new
        // screen width.
        itemWidth = (getScreenSize().x - dpToPx(19f)) / 4 - dpToPx(9f)
        recommendAdapter?.notifyDataSetChanged()
        selectPopup?.updateWidth()
        sortPopup?.refreshWidth()
    }
}
