/*
 * Shows system messages in a paged, pull-to-refresh list fed by PlayIMSystemPresenter. The
 * presenter is created in onCreate and owns the item list that the adapter is built from. It is
 * attached in loadData and detached in onDestroyView. First load, pull-to-refresh and the
 * empty-view reload request page one, while scrolling to the end requests the next page. The
 * presenter reports back through numeric updateViewState codes and refreshAdapter. The refreshing
 * and initialLoad flags decide whether a "loading" state replaces the list with the empty view's
 * spinner or leaves the screen alone.
 */
package tv.miroro.play.ui.im

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.play_fragment_system_msg.*
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Main
import tv.miroro.basis.router.facade.business.Play
import tv.miroro.play.R
import tv.miroro.play.data.bean.SystemMessageBean
import tv.miroro.play.ui.base.BaseFragment
import tv.miroro.zues.utils.AppUtils
import tv.miroro.zues.utils.FormatUtils
import tv.miroro.zues.utils.T
import tv.miroro.zues.widget.adapterview.LoadMoreListener
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.PullToRefreshListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter

/**
 * IM-系统消息fragment
 */
class PlayIMSystemFragment : BaseFragment() {

    /**
     * 用作区分列表是下拉刷新还是初始化加载数据时的转圈
     */
    private var refreshing: Boolean = false

    /**
     * 用作区分列表是初始化加载数据还是下拉加载更多时的转圈
     */
    private var initialLoad = true

    /**
     * Built in onViewCreated and null before that, so an early refreshAdapter call does nothing.
     */
    private var adapter: CommonRecyclerViewAdapter<SystemMessageBean.Item>? = null
    /**
     * Created in onCreate, which runs before onViewCreated dereferences it with !!.
     */
    private var presenter: PlayIMSystemPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = PlayIMSystemPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_fragment_system_msg, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ivBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                activity?.finish()
            }
        })

        recyclerView.setUpDefault()
        // The adapter is built from the presenter's items; refreshAdapter later notifies it after
        // the presenter changes that list.
        adapter = object : CommonRecyclerViewAdapter<SystemMessageBean.Item>(presenter!!.items, R.layout.play_item_system_msg, object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val items = presenter!!.items
                // Positions outside the current list, such as -1, are dropped instead of throwing.
                if (position >= 0 && position < items.size) {
                    handleItemClick(items.get(position))
                }
            }
        }) {
            override fun bindItem(holder: ViewHolder, item: SystemMessageBean.Item) {
                // A missing createdTime is formatted as 0.
                holder.setText(R.id.tvTime, FormatUtils.formatTime(item.createdTime ?: 0))
                holder.setText(R.id.tvContent, item.content)
                // For type 1 the detail link is hidden when targetKey is null or empty. Every
                // other type, including unknown ones that only get an upgrade toast, always shows
                // it.
                if (item.type == 1) {
                    holder.setVisible(!item.targetKey.isNullOrEmpty(), R.id.tvDetail)
                } else {
                    holder.setVisible(true, R.id.tvDetail)
                }
                holder.addClickViews(R.id.tvDetail)
            }
        }
        recyclerView.adapter = adapter
        recyclerView.setLoadMoreListener(object : LoadMoreListener {
            override fun onLoadMore() {
                presenter?.getList(false)
            }
        })
        recyclerView.setPullToRefreshListener(object : PullToRefreshListener {
            override fun onRefresh() {
                // Set before the request so state 1 leaves the list on screen instead of swapping
                // in the loading view.
                refreshing = true
                presenter?.getList(true)
            }
        })

        emptyView.setReloadListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Forces state 1 to show the empty view's loading view again, as on the first
                // load.
                initialLoad = true
                presenter?.getList(true)
            }
        })

        loadData()
    }

    private fun loadData() {
        // Attached before the request so its callbacks can reach this fragment.
        presenter?.attachView(this)
        if (AppUtils.isNetworkAvailable()) {
            presenter?.getList(true)
        } else {
            // Without a network no request is made, and state 3 shows the empty view instead of
            // the list.
            updateViewState(3)
        }
    }

    override fun onDestroyView() {
        // Detached before the view is destroyed; later callbacks then find no attached view.
        presenter?.detachView()
        super.onDestroyView()
    }

    override fun updateViewState(state: Int) {

        // Codes used here and by the presenter: 1 request started, 2 request finished (success or
        // failure), 3 no network, 6 empty result, 7 no more pages, 8 more pages available.
        when (state) {
            1 -> {
                // During pull-to-refresh the start of a request changes nothing on screen.
                if (refreshing) {
                    return
                }

                // After the first finished request initialLoad is false, so a load-more start also
                // leaves the list as it is.
                if (initialLoad) {
                    recyclerView.visibility = View.GONE
                    emptyView.showView(1)
                }
            }
            2 -> {
                if (refreshing) {
                    // Clearing the flag here means the next state 1 follows the initialLoad rule
                    // again.
                    recyclerView.completeRefresh()
                    refreshing = false
                }
                initialLoad = false
                recyclerView.visibility = View.VISIBLE
                emptyView.visibility = View.GONE
                recyclerView.onFinishLoadMore()

            }
            // Hides the list and lets the empty view pick its content from the code itself.
            3, 4, 5, 6 -> {
                recyclerView.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
                emptyView.showView(state)
            }
            7 -> {
                T.show(R.string.play_no_more_data)
                // Stops further load-more callbacks; code 8 turns them back on.
                recyclerView.setHasMoreItems(false)
            }
            8 -> recyclerView.setHasMoreItems(true)
        }
    }

    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * 对不同类型的消息做不同的处理.
     * @param item ListItem
     */
    private fun handleItemClick(item: SystemMessageBean.Item) {
        // Type 1 opens the key via the Main service and type 2 the play page; type 3 opens the key
        // via the Play service. Types 1 and 3 return early when targetKey is null, and any other
        // type shows the upgrade toast.
        when (item.type) {
            1 -> {
                val key = item.targetKey ?: return
                val main = Router.getInstance().getService(Main::class.java)
                main?.openTarget(activity, key, "")
            }
            2 -> {
                val play = Router.getInstance().getService(Play::class.java)
                play?.openPlayPage(activity)
            }
            3 -> {
                val key = item.targetKey ?: return
                val play = Router.getInstance().getService(Play::class.java)
                play?.openTarget(activity, key)
            }
            // 不支持的消息类型，提示升级
            else -> T.show(R.string.play_getnewversion)
        }
    }
}
