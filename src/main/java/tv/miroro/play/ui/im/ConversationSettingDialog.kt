/*
 * A full-width dialog at the bottom of the screen that lists actions for one chat peer: subscribe
 * or unsubscribe, add to blacklist, and clear history. It passes each chosen action to a
 * ConversationSettingPresenter. The uid and name travel in the fragment arguments, and onCreate
 * builds the presenter from them. The adapter binds the presenter's own items list, so a change
 * the presenter makes shows up once refreshAdapter runs. Unsubscribe, blacklist and clear history
 * each ask for confirmation first. Results come back through onSubscribeResult and
 * onBlacklistResult, which show a toast and close the dialog on success.
 */
package tv.miroro.play.ui.im

import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.miroro.basis.router.Router
import tv.miroro.play.R
import tv.miroro.play.kotlin.getStringOrDefault
import tv.miroro.play.ui.base.BaseDialog
import tv.miroro.zues.utils.T
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentLinearLayoutManager
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog
import android.support.v7.widget.RecyclerView

class ConversationSettingDialog : BaseDialog() {
    companion object {
        /**
         * The uid and name are kept in arguments so they survive fragment re-creation. A null name
         * is stored as null, and onCreate then reads it as an empty string, because
         * Bundle.getString with a default also returns the default for a null value.
         */
        fun newInstance(uid: String, name: String?): ConversationSettingDialog {
            return ConversationSettingDialog().apply {
                arguments = Bundle().apply {
                    putString("uid", uid)
                    putString("name", name)
                }
            }
        }
    }

    /**
     * Set in onCreate, so it exists before onViewCreated hands it to the adapter and calls
     * attachView.
     */
    private lateinit var presenter: ConversationSettingPresenter
    /**
     * Stays null until onViewCreated, so refreshAdapter does nothing if the presenter's query
     * finishes before the view is built.
     */
    private var adapter: CommonRecyclerViewAdapter<Item>? = null
    /**
     * Created lazily by findViewById, mapping view ids to the views found. It is cleared in
     * onDestroyView so views from a destroyed hierarchy are not reused.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Shown in the header and inserted into the blacklist and unsubscribe messages.
     */
    private var name: String = ""

    /**
     * A mutable row model. The presenter creates and updates it, and the adapter reads only
     * iconRes and textRes.
     */
    class Item {
        // 2: subscribe / unsubscribe, 3: add to blacklist, 4: clear history
        var type: Int = 0
        var iconRes: Int = 0
        var textRes: Int = 0
        /**
         * Read only for type 2, to choose between subscribing right away and unsubscribing after
         * confirmation.
         */
        var subscribed: Boolean = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uid = arguments?.getString("uid", "") ?: ""
        name = arguments?.getString("name", "") ?: ""
        // The presenter's init starts the subscription query now, before any view is attached.
        presenter = ConversationSettingPresenter(uid)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            val params = attributes
            // Bottom gravity with match-parent width makes the dialog a bottom sheet; onStart sets
            // the width again in pixels.
            params.gravity = Gravity.BOTTOM
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes = params
            setWindowAnimations(R.style.im_share_alert_dialog_animation)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_dialog_conversation_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (findViewById(R.id.tvName) as TextView).text = name

        (findViewById(R.id.recyclerView) as RecyclerView).layoutManager = WrapContentLinearLayoutManager(context)
        // The list passed in is presenter.items itself, not a copy, so the presenter's edits to
        // subscribeItem appear on the next bind.
        adapter = object : CommonRecyclerViewAdapter<Item>(presenter.items, R.layout.im_contact_dialog_item, object : OnItemClickListener {
            override fun onItemClick(holder: View?, position: Int) {
                // Checks the position against the list size so an out-of-range position cannot
                // throw.
                if (position in 0 until presenter.items.size) {
                    handleOperation(presenter.items[position])
                }
            }
        }) {
            override fun bindItem(holder: ViewHolder, item: Item) {
                holder.setImageRes(R.id.iv_image, item.iconRes).setText(R.id.tv_text, item.textRes)
                // Item does not override equals, so indexOf finds this exact object. With three
                // items, the item at index 2 equals size - 1, so its row hides the spacer and
                // takes the last-item background.
                if (presenter.items.indexOf(item) == presenter.items.size - 1) {
                    holder.setVisible(false, R.id.space_01)
                    holder.getView<View>(R.id.rl_detail).setBackgroundResource(R.drawable.im_btn_dialog_last_item_bg)
                } else {
                    // Rows are recycled, so the spacer and the normal background must be set back
                    // explicitly on every row that is not last.
                    holder.setVisible(true, R.id.space_01)
                    holder.getView<View>(R.id.rl_detail).setBackgroundResource(R.drawable.im_btn_dialog_item_bg)
                }
            }
        }
        (findViewById(R.id.recyclerView) as RecyclerView).adapter = adapter

        (findViewById(R.id.tvCancel) as TextView).setOnClickListener { dismissAllowingStateLoss() }

        // Attached last, once the adapter exists. A query result that arrived earlier has already
        // updated the item, and the first bind shows it.
        presenter.attachView(this)
    }

    override fun onDestroyView() {
        // Detached before super tears down the views, so presenter callbacks that check
        // isViewAttached skip the view from then on.
        presenter.detachView()
        super.onDestroyView()
        clearViewCache()
    }

    override fun onStart() {
        super.onStart()
        val metrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)
        // Sets the width to the display width in pixels and keeps the height the window already
        // has.
        dialog.window?.setLayout(metrics.widthPixels, dialog.window!!.attributes.height)
    }

    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Chooses what to do from item.type and ignores any type other than 2, 3 or 4.
     */
    private fun handleOperation(item: Item) {
        val context = context!!
        when (item.type) {
            2 -> {
                // Subscribing starts at once. toggleSubscribe reads subscribed when it is called,
                // so this check and the request agree.
                if (!item.subscribed) {
                    presenter.toggleSubscribe()
                } else {
                    SweetAlertDialog(context)
                            .setCancelClickListener(object : SweetAlertDialog.OnSweetClickListener {
                                override fun onClick(dialog: SweetAlertDialog) {
                                    dialog.dismiss()
                                }
                            })
                            .setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                                override fun onClick(dialog: SweetAlertDialog) {
                                    // Confirm closes the alert before calling the presenter.
                                    // Cancel only dismisses it, and this dialog stays open.
                                    dialog.close()
                                    presenter.toggleSubscribe()
                                }
                            })
                            .setCancelText(context.getString(R.string.im_cancel))
                            .setConfirmText(context.getString(R.string.im_confirm))
                            .setConfirmTextColor("#ff5959")
                            .setContentText(context.getString(R.string.im_contact_unsubscribe_confirm, name))
                            .show()
                }
            }
            3 -> {
                SweetAlertDialog(context)
                        .setCancelClickListener(object : SweetAlertDialog.OnSweetClickListener {
                            override fun onClick(dialog: SweetAlertDialog) {
                                dialog.dismiss()
                            }
                        })
                        .setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                            override fun onClick(dialog: SweetAlertDialog) {
                                dialog.close()
                                // Blacklisting is always confirmed first, and the outcome comes
                                // back through onBlacklistResult.
                                presenter.addToBlacklist()
                            }
                        })
                        .setCancelText(context.getString(R.string.im_cancel))
                        .setConfirmText(context.getString(R.string.im_confirm))
                        .setConfirmTextColor("#ff5959")
                        .setContentText(context.getString(R.string.im_add_to_blacklist_confirm, name))
                        .show()
            }
            4 -> {
                SweetAlertDialog(context)
                        .setCancelClickListener(object : SweetAlertDialog.OnSweetClickListener {
                            override fun onClick(dialog: SweetAlertDialog) {
                                dialog.dismiss()
                            }
                        })
                        .setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                            override fun onClick(dialog: SweetAlertDialog) {
                                dialog.close()
                                // deleteConversation hides the loading view and closes this dialog
                                // itself, so no result callback is needed.
                                presenter.deleteConversation()
                            }
                        })
                        .setCancelText(context.getString(R.string.im_cancel))
                        .setConfirmText(context.getString(R.string.im_confirm))
                        .setConfirmTextColor("#ff5959")
                        .setContentText(context.getString(R.string.im_clear_history_messages_hint))
                        .show()
            }
        }
    }

    /**
     * The subscribed argument is the new state. For example, a toggle from false reports true, so
     * success shows the subscribe toast.
     */
    fun onSubscribeResult(subscribed: Boolean, success: Boolean, message: String?) {
        if (success) {
            if (subscribed) {
                T.show(R.string.im_subscribe_success)
            } else {
                T.show(R.string.im_unsubscribe_success)
            }
            dismissAllowingStateLoss()
        } else {
            // On failure the dialog stays open, so the user can retry.
            T.show(getStringOrDefault(message, R.string.im_subscribe_failed))
        }
    }

    /**
     * Uses Router.getContext for strings rather than the fragment's context.
     */
    fun onBlacklistResult(success: Boolean, message: String?) {
        if (success) {
            T.show(Router.getContext().getString(R.string.im_add_to_blacklist_success, name))
            dismissAllowingStateLoss()
        } else {
            // A null or empty message falls back to the blacklist-failed string that includes the
            // name.
            T.show(if (message.isNullOrEmpty()) Router.getContext().getString(R.string.im_add_to_blacklist_failture, name) else message)
        }
    }

    /**
     * Returns null without caching when the fragment has no root view. A lookup that finds nothing
     * stores null, and the null check makes the next call search again.
     */
    override fun findViewById(id: Int): View? {
        if (null == viewCache) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (null == view) {
            view = getView() ?: return null
            view = view.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

}
