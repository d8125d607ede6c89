/*
 * Shows the user's own play list in a paged RecyclerView and sends each row action (set price,
 * edit, open/close, delete) to a lazily built presenter. The adapter is handed the presenter's
 * playLists list itself, so removeItem, toggleShow and onEvent change rows in that shared list and
 * then only notify the adapter. onViewCreated attaches the presenter, registers on the event bus,
 * wires the adapter and starts the first load. showStatus turns numbered status codes into
 * empty-view and load-more state. Bus registration is undone in onDestroyView, and the presenter
 * is released in onDestroy.
 */
package tv.miroro.play.ui.playlist

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.support.v7.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.play_fragment_play_list.*

import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Data
import tv.miroro.basis.router.facade.business.Play
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.play.R
import tv.miroro.play.data.bean.PlayListBean
import tv.miroro.play.data.event.MyPlayListEvent
import tv.miroro.play.ui.adapter.MyPlayListAdapter
import tv.miroro.play.ui.adapter.OnPlayItemClickListener
import tv.miroro.play.ui.adapter.OnPlayItemlongClickListener
import tv.miroro.play.ui.base.BaseFragment
import tv.miroro.play.ui.common.SingleFragmentActivity
import tv.miroro.zues.eventbus.BusProvider
import tv.miroro.zues.utils.T
import tv.miroro.zues.widget.adapterview.LoadMoreListener
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

class MyPlayListFragment : BaseFragment(), View.OnClickListener {

    /**
     * Backs the presenter property declared at the end of the class; the presenter is built on
     * first access, which is the attachView call in onViewCreated.
     */
    private val presenterLazy = lazy { MyPlayListPresenter() }
    private var adapter: MyPlayListAdapter? = null
    /**
     * Kept so onEvent can dismiss the open price dialog after a successful price change, and
     * cleared there.
     */
    private var priceDialog: SetPriceDialog? = null
    /*
    *是否首次加载，用来决定是否显示加载界面
     */
    private var isFirstLoad = true

    companion object {
        fun newInstance(): MyPlayListFragment {
            return MyPlayListFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_fragment_play_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter?.attachView(this)
        BusProvider.register(this)
        recycleview.layoutManager = LinearLayoutManager(context)
        recycleview.setPullToRefreshEnabled(false)
        // Paging passes false to loadList, while the first load and every reload in this class
        // pass true.
        recycleview.setLoadMoreListener(object : LoadMoreListener {
            override fun onLoadMore() {
                presenter?.loadList(false)
            }
        })
        // context!! throws if the fragment is no longer attached when the view is built.
        adapter = MyPlayListAdapter(context!!, presenter.playLists,
                object : OnPlayItemlongClickListener<PlayListBean> {
                    override fun onItemLongClick(position: Int, bean: PlayListBean?): Boolean {
                        bean?.let {
                            showDeleteDialog(it, position)
                        }
                        // Returns true, consuming the long press even when the bean is null.
                        return true
                    }
                },
                object : OnPlayItemClickListener<PlayListBean> {
                    override fun onItemClick(v: View?, bean: PlayListBean?) {
                        bean ?: return
                        when (v?.id) {
                            R.id.tvsetprice -> {
                                // A row whose show value is 0 blocks price setting with a toast;
                                // any other value opens the dialog.
                                if (bean.show == 0) {
                                    T.show(getString(R.string.play_str_close_set_price))
                                } else {
                                    // The row index comes from an equality lookup in the
                                    // presenter's list, which gives -1 if the bean is no longer
                                    // there.
                                    showSetPriceDialog(bean, presenter?.playLists?.indexOf(bean) ?: presenter.playLists.indexOf(bean))
                                }
                            }
                            R.id.tvedit -> {
                                if (bean.show == 0) {
                                    T.show(getString(R.string.play_str_close_edit_info))
                                } else {
                                    showEditDialog(bean)
                                }
                            }
                            // Only show values 0 and -1 act here: 0 asks the presenter for false,
                            // -1 for true, and any other value does nothing.
                            R.id.tvopenoclose -> {
                                if (bean.show == 0) {
                                    presenter?.updatePlayListStatus(false, presenter.playLists.indexOf(bean), bean.gamemateId)
                                } else if (bean.show == -1) {
                                    // Opening needs a price that is non-empty and does not start
                                    // with "0", so "0" and "0.5" are both rejected while "15"
                                    // passes.
                                    if (TextUtils.isEmpty(bean.price) || bean.price!!.startsWith("0")) {
                                        T.show(getString(R.string.play_str_open_closeopen_set_price))
                                        return
                                    }
                                    presenter?.updatePlayListStatus(true, presenter.playLists.indexOf(bean), bean.gamemateId)
                                }
                            }
                        }
                    }
                }
        )
        recycleview.adapter = adapter
        backicon.setOnClickListener(this)
        rightimg.setOnClickListener(this)
        // The button appears only when the Data service reports use_gamemate as true; a missing
        // service counts as false. Its animation starts 5 * 1000 ms later, and the safe call
        // guards against the view being gone by then.
        if (Router.instance().service(Data::class.java)?.getBoolean("use_gamemate", false) == true) {
            btn.visibility = View.VISIBLE
            btn.postDelayed({
                btn?.startAnimation()
            }, 5 * 1000)
        } else {
            btn.visibility = View.GONE
        }
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                //进mate
                Router.instance().service(Play::class.java)?.openGamemate(activity, false, "")
            }
        })
        presenter?.loadList(true)
    }


    override fun onDestroy() {
        super.onDestroy()
        presenter?.release()
    }

    /**
     * Codes 1 and 2 frame a load, 3 to 5 are error screens with a reload, 6 is an empty list, and
     * 7 and 8 set whether more pages can be loaded.
     */
    override fun showStatus(status: Int) {
        when (status) {
            1 -> {
                //只在首次加载时显示加载界面
                if (isFirstLoad) {
                    emptyView.run {
                        visibility = View.VISIBLE
                        showView(1)
                        recycleview.visibility = View.GONE
                    }
                }

            }
            2 -> {
                // After the first successful load, later status 1 calls leave the list on screen.
                isFirstLoad = false
                emptyView.visibility = View.GONE
                recycleview.visibility = View.VISIBLE
                recycleview.onFinishLoadMore()
            }
            3, 4, 5 -> {
                recycleview.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
                emptyView.showView(status)
                emptyView.setReloadListener {
                    // Resetting the flag makes the reload show the loading view again.
                    isFirstLoad = true
                    presenter?.loadList(true)
                }
            }
            6 -> {
                //数据为空
                recycleview.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
                emptyView.showView(status, R.string.play_str_empty_playlist, 0)
                // The empty-list screen is given a reload listener that does nothing.
                emptyView.setReloadListener {

                }
            }
            7 -> {
                //加载更多数据为空
                T.showRes(context, R.string.play_str_nomoredata)
                recycleview.setHasMoreItems(false)
            }
            8 -> {
                //还有更多数据
                recycleview.setHasMoreItems(true)
            }

        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.backicon -> {
                activity?.finish()
            }
            R.id.rightimg -> {
                val intent = Intent(activity, SingleFragmentActivity::class.java)
                intent.putExtra("page", 5)
                activity?.startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is read again on every resume, so the button follows its current value;
        // resume() is called only while the button is shown.
        if (Router.instance().service(Data::class.java)?.getBoolean("use_gamemate", false) == true) {
            btn.visibility = View.VISIBLE
            btn?.resume()
        } else {
            btn.visibility = View.GONE
        }
    }

    fun refreshList() {
        // An empty list switches to the empty screen before the adapter is told that all data
        // changed.
        if (presenter.playLists.size == 0) {
            showStatus(6)
        }
        adapter?.notifyDataSetChanged()
    }

    fun showEditDialog(bean: PlayListBean) {
        val c = SweetAlertDialog(context)
        c.showContentText(false)
        c.showCancelButton(true)
        c.setTitleText(getString(R.string.play_str_confirm_to_edit_play_title))
        c.setCancelText(getString(R.string.play_str_cancel))
        c.setConfirmText(getString(R.string.play_str_confirm))
        c.setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
            override fun onClick(dialog: SweetAlertDialog?) {
                // Opens with true and the row's gamemateId, where the floating button passes false
                // and an empty id.
                Router.instance().service(Play::class.java)?.openGamemate(activity, true, bean.gamemateId)
                c.closeDialog()
            }
        })
        c.show()
    }

    fun showDeleteDialog(bean: PlayListBean, position: Int) {
        val b: SweetAlertDialog = SweetAlertDialog(context, 7)
        // The dialog is dismissed before the delete request is sent, and the position passed on is
        // the one captured at long-press time.
        b.showTitleText(false).showCancelButton(false).setIconDrawable(null).setConfirmText(getString(R.string.play_str_delete)).setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
            override fun onClick(dialog: SweetAlertDialog?) {
                b.dismiss()
                presenter?.deletePlayList(bean.gamemateId, position)
            }
        })
        b.setCanceledOnTouchOutside(true)
        b.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        BusProvider.unregister(this)
    }

    @Subscribe
    fun onEvent(event: MyPlayListEvent) {
        if (isFinishing()) return
        when (event.what) {
            // what 0 is a successful price change and what 1 is a full reload from the top.
            0 -> {
                T.show(getString(R.string.play_str_set_price_success))
                priceDialog?.run {
                    dismissAllowingStateLoss()
                    priceDialog = null
                }
                // Position -1 means no row to patch. Otherwise the unit and price are copied from
                // the event's bean into the list item, and only that row is redrawn. The cast
                // throws if objects is not a PlayListBean.
                if (event.position != -1) {
                    val bean = event.objects as PlayListBean
                    presenter?.playLists?.get(event.position)?.unit = bean?.unit
                    presenter?.playLists?.get(event.position)?.price = bean?.price
                    adapter?.notifyItemChanged(event.position)
                }
            }
            1 -> {
                recycleview.scrollToPosition(0)
                // Setting isFirstLoad means this reload shows the loading view, as on the first
                // load.
                isFirstLoad = true
                presenter?.loadList(true)
            }
        }
    }

    fun removeItem(position: Int) {
        // removeAt throws on an out-of-range position; notifyItemRemoved then animates just that
        // one row away.
        presenter.playLists.removeAt(position)
        adapter?.notifyItemRemoved(position)
    }

    fun showSetPriceDialog(bean: PlayListBean, position: Int) {
        priceDialog = SetPriceDialog.newInstance(bean, position)
        priceDialog?.show(childFragmentManager, "setpricedialog")
    }

    fun toggleShow(position: Int) {
        // get throws on an out-of-range index rather than returning null, so this check only
        // catches null elements.
        if (presenter?.playLists?.get(position) != null) {
            val bean = presenter?.playLists?.get(position)
            // Flips show between 0 and -1; other values stay as they are, but the row is still
            // redrawn.
            when (bean?.show) {
                0 -> {
                    bean?.show = -1
                }
                -1 -> {
                    bean?.show = 0
                }
            }
            adapter?.notifyItemChanged(position)
        }
    }

    /**
     * Delegates to presenterLazy, so every presenter access in the class reads the same instance.
     */
    private val presenter by presenterLazy
}
