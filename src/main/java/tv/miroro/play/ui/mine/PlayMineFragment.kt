/*
 * Builds the "mine" screen of the play section: a collapsing header with the user's name, avatar,
 * gender and coin balances, above a one-column list of menu entries. onViewCreated wires the
 * clicks, pads the header for the status bar, ties the header fade to the app bar's scroll offset,
 * and fills items through loadMenuItems before attaching an adapter over that same list. onResume
 * draws the user info from the Data service at once, then redraws only the coin fields when a coin
 * query succeeds. Views are found through findViewById, which keeps them in viewCache until
 * onDestroyView clears it.
 */
package tv.miroro.play.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import org.json.JSONObject
import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Data
import tv.miroro.basis.router.facade.business.Main
import tv.miroro.basis.router.facade.business.Play
import tv.miroro.play.R
import tv.miroro.play.data.bean.MineItemBean
import tv.miroro.play.kotlin.getStringById
import tv.miroro.play.ui.base.BaseFragment
import tv.miroro.play.ui.common.SingleFragmentActivity
import tv.miroro.play.utils.PlayApi
import tv.miroro.widget.res.Res
import tv.miroro.zues.utils.FormatUtils
import tv.miroro.zues.utils.systemBar.SystemBarUtil
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.fresco.Resize

/**
 * 直播 - 我的Fragment
 */
class PlayMineFragment : BaseFragment(), View.OnClickListener {

    /**
     * The adapter is given this same list instance, so what is cleared or appended here is what
     * the list shows, and click positions index into it.
     */
    private val items = ArrayList<MineItemBean>()
    private var adapter: CommonRecyclerViewAdapter<MineItemBean>? = null
    /**
     * Maps view ids to views found under the fragment's root view. It is created on first lookup
     * and emptied in onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Lets the anonymous adapter's click listener map a clicked position back to its entry.
     */
    fun getItems(): List<MineItemBean> {
        return items
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Inflates without attaching to container, because the fragment attaches the returned root
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findViewById(R.id.ivBack) as ImageView).setOnClickListener(this)
        (findViewById(R.id.icRecharge) as TextView).setOnClickListener(this)
        (findViewById(R.id.tvNobleCoin) as TextView).setOnClickListener(this)
        (findViewById(R.id.rl_user_info) as RelativeLayout).setOnClickListener(this)

        // On API 23 and up, the toolbar and background grow by the status bar height and the title
        // bar and user block move down by it, so they keep their positions relative to each other.
        // For example, with a 24 px status bar a 56 px toolbar becomes 80 px.
        val statusBarHeight: Int = SystemBarUtil.getStatusBarHeight(activity as Context?)
        if (Build.VERSION.SDK_INT >= 23) {
            (findViewById(R.id.toolbar) as Toolbar).layoutParams.height += statusBarHeight
            (findViewById(R.id.rl_title_bar) as RelativeLayout).let {
                (it.layoutParams as ViewGroup.MarginLayoutParams).topMargin += statusBarHeight
            }
            (findViewById(R.id.rl_user_info) as RelativeLayout).let {
                // Adds to the margin already set in the layout instead of replacing it.
                var oldMargin = (it.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                ((findViewById(R.id.rl_user_info) as RelativeLayout).layoutParams
                        as? ViewGroup.MarginLayoutParams)?.topMargin = oldMargin!! + statusBarHeight
            }
            (findViewById(R.id.iv_background) as ImageView).layoutParams.height += statusBarHeight
        }

        (findViewById(R.id.tvNickNameHead) as TextView).alpha = 0F
        (findViewById(R.id.appbar_layout) as AppBarLayout).addOnOffsetChangedListener(
                object : AppBarLayout.OnOffsetChangedListener {
                    // verticalOffset goes from 0 when expanded to -totalScrollRange when
                    // collapsed, so the ratio runs from 0 to 1. With a range of 200 and an offset
                    // of -50, the user block's alpha is 0.75 and the small header name's is 0.25,
                    // so the two crossfade as the bar collapses.
                    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                        (findViewById(R.id.llUser) as LinearLayout).alpha = 1 - -verticalOffset.toFloat() / appBarLayout.totalScrollRange
                        (findViewById(R.id.tvNickNameHead) as TextView).alpha = -verticalOffset.toFloat() / appBarLayout.totalScrollRange
                    }
                })

        // loadMenuItems only appends, so clearing first stops entries from doubling when the view
        // is rebuilt while this fragment instance and its items survive.
        items.clear()
        loadMenuItems()
        (findViewById(R.id.rvMine) as SwipRefreshRecyclerView).setLayoutManager(GridLayoutManager(context, 1))
        (findViewById(R.id.rvMine) as SwipRefreshRecyclerView).setPullToRefreshEnabled(false)
        // The adapter wraps items by reference and inflates play_mine_main_item for each row. A
        // row click resolves to the entry at that position and passes it to openMenuItem.
        adapter = object : CommonRecyclerViewAdapter<MineItemBean>(items, R.layout.play_mine_main_item, object : OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                openMenuItem(getItems()[position])
            }
        }) {
            // Rows are recycled, so every bind resets its state. An empty description is made
            // INVISIBLE, which keeps its space. Both badge views are hidden, then at most one is
            // shown: the image when imageUrl is set, otherwise the red dot when count is above
            // zero.
            override fun bindItem(helper: CommonRecyclerViewAdapter.ViewHolder?, item: MineItemBean?) {
                helper?.setText(R.id.tv_title, item?.title)
                // A null item or icon falls back to resource 0.
                helper?.setImageResource(R.id.iv_icon, item?.iconId ?: 0)
                val tvDesc = helper?.getView(R.id.tv_desc) as TextView?
                if (TextUtils.isEmpty(item?.desc)) {
                    tvDesc?.setVisibility(View.INVISIBLE)
                } else {
                    tvDesc?.setVisibility(View.VISIBLE)
                    tvDesc?.text = item?.desc
                }

                // Both badges are hidden first so a recycled row never keeps a badge left over
                // from an earlier item.
                helper?.setVisible(false, R.id.ftv)
                helper?.setVisible(false, R.id.iv_red_point)

                if (!TextUtils.isEmpty(item?.imageUrl)) {
                    helper?.setVisible(true, R.id.ftv)
                    helper?.loadImage(R.id.ftv, item?.imageUrl, Res.defaultPlaceholder(), Resize.avatar.size, Resize.avatar.size)
                } else if ((item?.count ?: 0) > 0) {
                    helper?.setVisible(true, R.id.iv_red_point)
                }
            }
        }
        (findViewById(R.id.rvMine) as SwipRefreshRecyclerView).setAdapter(adapter)
    }

    /**
     * The coin query's failure and start callbacks do nothing, so when it fails the screen keeps
     * what refreshUserInfo(false) drew from the Data service.
     */
    override fun onResume() {
        super.onResume()
        // 更新用户信息
        PlayApi.queryMyCoin(object : JsonCallbackWrapper() {
            override fun onSuccess(s: String?, jsonObject: JSONObject?) {
                // Returns early when isInvalid reports true, so a late response touches no views.
                if (isInvalid()) return
                refreshUserInfo(true)
            }

            override fun onFailure(code: Int, message: String?, detail: String?) {}

            override fun onStart() {}
        })
        refreshUserInfo(false)
    }

    /**
     * Reads every value from the Data service by key, and changes nothing if that service is
     * absent. With isCoinOnly false it also sets the name, header name, avatar and gender icon.
     * The icon defaults to female and switches to male only for the exact value "male".
     */
    fun refreshUserInfo(isCoinOnly: Boolean) {
        val data = Router.instance().service(Data::class.java)
        data?.let {
            if (!isCoinOnly) {
                (findViewById(R.id.tvUserName) as TextView).text = data.getString("mUsername", "")
                (findViewById(R.id.tvNickNameHead) as TextView).text = data.getString("mUsername", "")
                (findViewById(R.id.ivHeadIcon) as FrescoThumbnailView).loadViewIfNecessary(data.getString("mHeadiconUrl", ""), R.drawable.play_user_space_default_avatar_bg, 0, 0)
                (findViewById(R.id.ivSex) as ImageView).setImageResource(R.drawable.commonres_female_big)
                if (data.getString("mGender", "").equals("male")) {
                    (findViewById(R.id.ivSex) as ImageView).setImageResource(R.drawable.commonres_male_big)
                }
            }
            // noble_state picks the coin layout. At -1 the noble coin view is hidden and POINT is
            // shown as is. Any other value shows the noble coin view: state 1 gets the active icon
            // and the exact count, other values get the disabled icon and a formatted count. POINT
            // is formatted only when the state is 1 and noble_point is at least 10000. For
            // example, state 1 with 12000 points formats the coin, while state 1 with 9999 shows
            // it raw.
            var nobleState = data.getString("noble_state", "0")?.toInt()
            var nobleCoin = data.getString("noble_point", "0")?.toLong()
            var coin = data.getString("POINT", "0")
            if (nobleState == -1) {
                (findViewById(R.id.tvNobleCoin) as TextView).visibility = View.GONE
                (findViewById(R.id.tvMyMiroRoBi) as TextView).text = coin

            } else {
                (findViewById(R.id.tvNobleCoin) as TextView).visibility = View.VISIBLE
                (findViewById(R.id.tvNobleCoin) as TextView)
                        .setCompoundDrawablesWithIntrinsicBounds(
                                if (nobleState == 1) R.drawable.play_icon_noble_coin else R.drawable.play_icon_noble_coin_disable,
                                0, 0, 0)
                (findViewById(R.id.tvNobleCoin) as TextView).text = if (nobleState == 1) nobleCoin.toString() else FormatUtils.formatNumber(nobleCoin.toString())
                (findViewById(R.id.tvMyMiroRoBi) as TextView).text = if (nobleState == 1 && (nobleCoin ?: 0L) >= 10000) FormatUtils.formatNumber(coin) else coin
            }
        }
    }

    /**
     * Dispatches on the item's type string. Types 1 and 2 open SingleFragmentActivity with a page
     * extra of 5 and 3. Types 3 to 5 go through the Play service to the income, rule and customer
     * service screens. A null item or an unknown type does nothing, and a missing Play service
     * turns the call into a no-op.
     */
    fun openMenuItem(item: MineItemBean?) {
        when (item?.type) {
        // 订单
            "1" -> {
                Intent(activity as Context?, SingleFragmentActivity::class.java)
                        .also { it.putExtra("page", 5) }
                        .let { activity?.startActivity(it) }
            }
            // 主播管理
            "2" -> {
                Intent(activity as Context?, SingleFragmentActivity::class.java)
                        .also { it.putExtra("page", 3) }
                        .let { activity?.startActivity(it) }
            }
            // 主播收益
            "3" -> {
                Router.instance().service(Play::class.java)
                        ?.openIncome(activity as Activity?)
            }
            // 玩法引导
            "4" -> {
                Router.instance().service(Play::class.java)
                        ?.openRule(activity as Activity?)
            }
            // 在线客服
            "5" -> {
                Router.instance().service(Play::class.java)
                        ?.openCustomerService(activity as Activity?)
            }
        }
    }

    /**
     * Appends entries in a fixed order: order, then manager and income only when the Data flag
     * use_gamemate is true, then rule and customer service. An entry's index therefore depends on
     * the flag; rule is at index 3 with it and at 1 without, while each entry's type stays the
     * same.
     */
    fun loadMenuItems() {
        var item1 = MineItemBean(R.drawable.play_ic_order,
                R.string.play_mine_order.getStringById(), type = "1")
        items.add(item1)
        Router.instance().service(Data::class.java)?.let {
            if (it.getBoolean("use_gamemate", false)) {
                // 主播管理
                var item2 = MineItemBean(R.drawable.play_ic_manager,
                        R.string.play_mine_manager.getStringById(), type = "2")
                items.add(item2)
                var item3 = MineItemBean(R.drawable.play_ic_income,
                        R.string.play_mine_income.getStringById(), type = "3")
                items.add(item3)
            }
        }

        var item4 = MineItemBean(R.drawable.play_ic_rule,
                R.string.play_mine_rule.getStringById(), type = "4")
        items.add(item4)
        var item5 = MineItemBean(R.drawable.play_ic_customer,
                R.string.play_mine_customer.getStringById(), type = "5")
        items.add(item5)
    }

    /**
     * Handles the four views registered in onViewCreated. Recharge and user space go through the
     * Main service, and back finishes the host activity.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
        // 充值
            R.id.icRecharge -> {
                Router.instance().service(Main::class.java)
                        ?.openRecharge(activity as Context?, null)
            }
            // 贵族币
            R.id.tvNobleCoin -> {

            }
            // 返回按钮
            R.id.ivBack -> {
                activity?.finish()
            }
            // 用户信息
            R.id.rl_user_info -> {
                // The user space opens only when Data returns a non-null uid; an empty string
                // still gets through.
                Router.instance().service(Data::class.java)
                        ?.getString("uid", "")
                        ?.let {
                            Router.instance().service(Main::class.java)
                                    ?.openUserSpace(activity as Context?, it, null)
                        }
            }
        }
    }

    /**
     * Returns the cached view for an id, or finds it under the fragment's root and caches it. When
     * the root is gone it returns null without caching. If a lookup finds nothing it stores null,
     * which counts as a miss, so the next call searches again.
     */
    override fun findViewById(id: Int): View? {
        if (null == viewCache) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (null == view) {
            view = getView() ?: return null
            view = view?.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun clearCache() {
        if (null != viewCache) {
            viewCache!!.clear()
        }
    }

    /**
     * Clears the cache once the view is destroyed, so a later onCreateView has its views looked up
     * fresh instead of returning the old ones.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

}
