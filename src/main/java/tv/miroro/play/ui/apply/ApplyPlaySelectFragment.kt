/*
 * One fragment serves three selection screens, chosen by the integer type in its arguments. Type 0
 * shows a four-column game grid filled by the presenter, type 1 a list of areas and type 2 a list
 * of ranks, both taken from the parcelable list in the arguments. Choices go to the hosting
 * ApplyPlayOrderActivity: a game tap calls gameGoToNext at once. Area and rank taps store the item
 * in the activity's beanArea or beanRank and move the select flag, and the Next button then moves
 * on. The presenter is attached in onViewCreated and detached in onDestroyView, and reports
 * through showState and refreshGameList.
 */
package tv.miroro.play.ui.apply

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalvebex.miroro.widget.EmptyLoadingView

import tv.miroro.play.R
import tv.miroro.play.data.bean.OrderGameAreaAank
import tv.miroro.play.data.bean.OrderGameInfo
import tv.miroro.play.kotlin.displayUrl
import tv.miroro.play.ui.base.BaseFragment
import tv.miroro.zues.utils.AppUtils
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.fresco.Resize

class ApplyPlaySelectFragment : BaseFragment(), View.OnClickListener {

    /**
     * Stays -1 if the fragment has no arguments, and then onViewCreated builds no list at all.
     */
    private var type = -1
    private var orderActivity: ApplyPlayOrderActivity? = null
    private var gameAdapter: GameAdapter? = null
    private var areaAdapter: AreaAdapter? = null
    private var rankAdapter: AreaAdapter? = null
    /**
     * 0 means Next moves from area to rank selection, 1 means confirm. It stays -1 on the area
     * screen when the activity or its bean is missing, so Next then does nothing.
     */
    private var nextAction = -1
    private var areas: ArrayList<OrderGameAreaAank>? = null
    /**
     * True when the area screen was opened from editing, which forces the confirm path even if the
     * game has ranks.
     */
    private var areaFromEdit: Boolean = false

    /**
     * Created lazily on its first use in onViewCreated.
     */
    private val present: ApplyOrderGamePresent by lazy {
        ApplyOrderGamePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            type = bundle.getInt(KEY_TYPE)
            // The list and edit flag are only read for the area and rank screens; the game screen
            // loads its own data through the presenter.
            if (type != 0) {
                areas = bundle.getParcelableArrayList(KEY_OBJECT)
                areaFromEdit = bundle.getBoolean(KEY_EDIT, false)
            }
        }
        // Null when hosted by any other activity, and onClick then ignores every click.
        orderActivity = activity as? ApplyPlayOrderActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_fragment_apply_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        present.attachView(this)
        requireView().findViewById<ImageView>(R.id.backicon).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvNext).setOnClickListener(this)
        // The context check comes before the repeated context!! calls in each branch.
        if (type == 0 && context != null) {
            //游戏
            requireView().findViewById<RecyclerView>(R.id.recycle).setPadding(AppUtils.dp2px(context!!, 16f), AppUtils.dp2px(context!!, 20f), AppUtils.dp2px(context!!, 16f), 0)
            requireView().findViewById<RecyclerView>(R.id.recycle).clipToPadding = false
            // The adapter is built on present.gameList, and refreshGameList only calls
            // notifyDataSetChanged on it.
            gameAdapter = GameAdapter(present.gameList, context!!, object : ClickGame {
                override
                fun onGameClick(bean: OrderGameInfo) {
                    orderActivity?.gameGoToNext(bean)
                }
            })
            requireView().findViewById<RecyclerView>(R.id.recycle).layoutManager = GridLayoutManager(context, 4)
            requireView().findViewById<RecyclerView>(R.id.recycle).adapter = gameAdapter
            // Loading starts only after the adapter is attached, so results reported through
            // showState and refreshGameList have a list to show.
            present.loadData()
            // The game screen has no Next step, because a tap on a game moves on at once.
            requireView().findViewById<TextView>(R.id.tvNext).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tittlename).text = getString(R.string.play_apply_order_game)
        } else if (type == 1 && context != null && areas != null) {
            //赛区
            requireView().findViewById<TextView>(R.id.tvNext).visibility = View.VISIBLE
            if (orderActivity != null && orderActivity!!.bean != null) {
                // For example, a game with null or empty gameRanks, or an area edit, gets the
                // confirm button (nextAction 1). A game with ranks on a fresh order gets Next
                // (nextAction 0), which goes on to rank selection.
                if (orderActivity!!.bean!!.gameRanks == null || orderActivity!!.bean!!.gameRanks?.size == 0 || areaFromEdit) {
                    requireView().findViewById<TextView>(R.id.tvNext).text = getString(R.string.play_str_confirm)
                    nextAction = 1
                } else {
                    requireView().findViewById<TextView>(R.id.tvNext).text = getString(R.string.play_apply_order_next)
                    nextAction = 0
                }
            }
            requireView().findViewById<TextView>(R.id.tittlename).text = getString(R.string.play_apply_order_area)
            requireView().findViewById<RecyclerView>(R.id.recycle).setPadding(0, AppUtils.dp2px(context!!, 20f), 0, 0)
            requireView().findViewById<RecyclerView>(R.id.recycle).clipToPadding = false
            requireView().findViewById<RecyclerView>(R.id.recycle).layoutManager = LinearLayoutManager(context)
            // Keeps a single selection: tapping area B after area A clears A.select, sets
            // B.select, stores B in beanArea and rebinds every row so only B shows the check.
            areaAdapter = AreaAdapter(areas!!, context!!, object : ClickArea {
                override fun onAreaClick(bean: OrderGameAreaAank) {
                    if (orderActivity!!.beanArea != null) {
                        orderActivity!!.beanArea!!.select = false
                    }
                    orderActivity!!.beanArea = bean
                    orderActivity!!.beanArea!!.select = true
                    areaAdapter!!.notifyDataSetChanged()
                }
            })
            requireView().findViewById<RecyclerView>(R.id.recycle).adapter = areaAdapter
        } else if (type == 2 && context != null && areas != null) {
            //排名
            requireView().findViewById<TextView>(R.id.tvNext).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvNext).text = getString(R.string.play_str_confirm)
            requireView().findViewById<TextView>(R.id.tittlename).text = getString(R.string.play_apply_order_rank)
            nextAction = 1
            requireView().findViewById<RecyclerView>(R.id.recycle).setPadding(0, AppUtils.dp2px(context!!, 20f), 0, 0)
            requireView().findViewById<RecyclerView>(R.id.recycle).clipToPadding = false
            requireView().findViewById<RecyclerView>(R.id.recycle).layoutManager = LinearLayoutManager(context)
            // Same single-selection rule as the area list, but it uses beanRank, so area and rank
            // choices are kept apart.
            rankAdapter = AreaAdapter(areas!!, context!!, object : ClickArea {
                override fun onAreaClick(bean: OrderGameAreaAank) {
                    if (orderActivity!!.beanRank != null) {
                        orderActivity!!.beanRank!!.select = false
                    }
                    orderActivity!!.beanRank = bean
                    orderActivity!!.beanRank!!.select = true
                    rankAdapter!!.notifyDataSetChanged()
                }
            })
            requireView().findViewById<RecyclerView>(R.id.recycle).adapter = rankAdapter
        }
    }

    /**
     * 1 shows the loading view with state 1 and hides the list, 2 shows the list, and 3 to 6 hide
     * the list and pass the code to showView. Any other value changes nothing.
     */
    override fun showState(i: Int) {
        when (i) {
            1 -> {
                requireView().findViewById<EmptyLoadingView>(R.id.empty).visibility = View.VISIBLE
                requireView().findViewById<EmptyLoadingView>(R.id.empty).showView(1)
                requireView().findViewById<RecyclerView>(R.id.recycle).visibility = View.GONE
            }
            2 -> {
                requireView().findViewById<EmptyLoadingView>(R.id.empty).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recycle).visibility = View.VISIBLE
            }
            3, 4, 5, 6 -> {
                requireView().findViewById<RecyclerView>(R.id.recycle).visibility = View.GONE
                requireView().findViewById<EmptyLoadingView>(R.id.empty).visibility = View.VISIBLE
                requireView().findViewById<EmptyLoadingView>(R.id.empty).showView(i)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with attachView in onViewCreated, so each created view attaches once and detaches
        // once.
        present.detachView()
    }


    override fun onClick(v: View?) {
        if (orderActivity == null) {
            return
        }
        // A null view or an unknown id falls through without action.
        when (v?.id) {
            R.id.tvNext -> {
                // Type 1 follows nextAction as set in onViewCreated, and type 2 always confirms.
                // Type 0 has Next hidden, so it has no branch.
                when (type) {
                    1 -> {
                        if (nextAction == 0) {
                            orderActivity?.areaToRank()
                        } else if (nextAction == 1) {
                            orderActivity?.selectSureFromArea()
                        }
                    }
                    2 -> {
                        orderActivity?.selectSureFromArea()
                    }
                }
            }
            R.id.backicon -> {
                orderActivity?.back()
            }
        }
    }

    /**
     * 刷新适配器
     */
    fun refreshGameList() {
        // Does nothing on the area and rank screens, where gameAdapter stays null.
        gameAdapter?.notifyDataSetChanged()
    }

    companion object {
        private const val KEY_TYPE = "type"
        private const val KEY_OBJECT = "obj"
        private const val KEY_EDIT = "typeAreaFromEdit"

        /**
         * 创建游戏选择fragment
         */
        fun newInstance(typeId: Int): ApplyPlaySelectFragment {
            val selectFragment = ApplyPlaySelectFragment()
            val bundle = Bundle()
            // Only the type is stored, so onCreate finds no list and areaFromEdit stays false;
            // used with type 0.
            bundle.putInt(KEY_TYPE, typeId)
            selectFragment.arguments = bundle
            return selectFragment
        }

        /**
         * 创建赛区或排名选择fragment
         */
        fun newInstanceWithAreas(typeId: Int, isEdit: Boolean, list: ArrayList<OrderGameAreaAank>): ApplyPlaySelectFragment {
            val selectFragment = ApplyPlaySelectFragment()
            val bundle = Bundle()
            // Type 1 or 2 makes onViewCreated show this list; with 0 the list is ignored and games
            // are loaded instead.
            bundle.putInt(KEY_TYPE, typeId)
            // The list is stored as parcelables, so onCreate reads it back from the bundle and not
            // from this reference.
            bundle.putParcelableArrayList(KEY_OBJECT, list)
            bundle.putBoolean(KEY_EDIT, isEdit)
            selectFragment.arguments = bundle
            return selectFragment
        }
    }

    /**
     * The items are read at bind time and again at click time, so the list must not shrink while
     * rows are shown.
     */
    class GameAdapter(val items: ArrayList<OrderGameInfo>, private val context: Context, val listener: ClickGame) : RecyclerView.Adapter<GameViewHolder>() {
        override fun onCreateViewHolder(p0: ViewGroup, p1: Int): GameViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.play_item_order_game, p0, false)
            return GameViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(p0: GameViewHolder, p1: Int) {
            val itemHolder = p0
            val bean = items[p1]
            itemHolder.bind(bean)
            // Reads items[p1] when clicked, using the position captured at bind, and passes that
            // item to onGameClick.
            itemHolder.itemView.setOnClickListener {
                listener.onGameClick(items[p1])
            }
        }
    }

    interface ClickGame {
        fun onGameClick(item: OrderGameInfo)
    }

    class GameViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once per holder and reused on every bind.
         */
        private val iconView = itemView?.findViewById<FrescoThumbnailView>(R.id.gameicon)
        private val nameView = itemView?.findViewById<TextView>(R.id.gameName)

        fun bind(itemData: OrderGameInfo) {
            iconView?.displayUrl(itemData.icon, Resize.icon.size, Resize.icon.size)
            nameView?.text = itemData.name
        }
    }

    /**
     * Passes the listener to each holder, which sets the click handler itself during bind.
     */
    class AreaAdapter constructor(private val items: ArrayList<OrderGameAreaAank>, private val context: Context, private var listener: ClickArea) : RecyclerView.Adapter<AreaViewHolder>() {
        override fun onCreateViewHolder(p0: ViewGroup, p1: Int): AreaViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.play_item_order_area, p0, false)
            return AreaViewHolder(view, listener)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(p0: AreaViewHolder, p1: Int) {
            val itemHolder = p0
            // Skips binding for a null entry, so that row keeps whatever the holder showed before.
            if (items[p1] != null) {
                val bean = items[p1]
                itemHolder.bind(bean)
            }
        }
    }

    interface ClickArea {
        fun onAreaClick(bean: OrderGameAreaAank)
    }

    class AreaViewHolder(private val view: View, var listener: ClickArea) : RecyclerView.ViewHolder(view) {
        private val nameView = view?.findViewById<TextView>(R.id.tvcontent)
        private val checkIcon = view?.findViewById<ImageView>(R.id.ivCheck)
        private val areaLayout = view?.findViewById<RelativeLayout>(R.id.rlOrderArea)

        init {
            // Hidden at first; bind then sets it from select each time, so a reused row never
            // keeps an old check.
            checkIcon!!.visibility = View.GONE
        }

        fun bind(gameAreaAank : OrderGameAreaAank){
            nameView!!.text = gameAreaAank.name
            // The check reflects the item's select flag, which the fragment's click handlers keep
            // true for at most one item.
            if (gameAreaAank.select){
                checkIcon!!.visibility = View.VISIBLE
            }else{
                checkIcon!!.visibility = View.GONE
            }

            // Set again on every bind so a reused holder reports the item it shows now.
            areaLayout!!.setOnClickListener {
                listener.onAreaClick(gameAreaAank)
            }
        }
    }
}
