/*
 * Shows one chat conversation with the partner `talkTo` and hands message loading and sending to a
 * `PlayConversationPresenter`. `onCreate` reads the arguments and builds the presenter, and
 * `onCreateView` attaches it. `onViewCreated` wires the title bar, pull-to-load header, list,
 * input bar and emoji/extend panels, then calls `initConversation`, which registers on the bus and
 * binds the presenter's conversation and messages. Bus events and the public methods
 * (`bindOrderDetail`, `onLoadMoreComplete`, `updateOrderStatus`, `notifyItemChanged`, `setTitle`)
 * push later changes into the views. Three fields share state and drive the two floating hints:
 * `autoScrollToBottom`, `newMessageCount` and `newMessagePosition`. The companion's
 * `currentTalkTo` holds the partner from `onCreate` until `onDestroy`.
 */
package tv.miroro.play.ui.im

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView

import cn.finalteam.rxgalleryfinal.bean.MediaBean
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

import java.util.ArrayList

import kotlinx.android.synthetic.main.play_fragment_message_list.*

import tv.miroro.athena.ChatSessionManager
import tv.miroro.athena.model.event.IMCopyReportEvent
import tv.miroro.athena.model.event.IMMessageEvent
import tv.miroro.athena.model.im.ConversationLeaf
import tv.miroro.athena.model.im.KasImMessage
import tv.miroro.athena.ui.dialog.WordsCopyDialog
import tv.miroro.athena.utils.IMActivities
import tv.miroro.athena.utils.IMUtils
import tv.miroro.athena.utils.VoicePlayer
import tv.miroro.athena.widget.LoadMoreHeader
import tv.miroro.athena.widget.keyboardpanel.ChatExtenedMenu
import tv.miroro.athena.widget.keyboardpanel.ChatPrimaryMenu
import tv.miroro.athena.widget.keyboardpanel.PhotoSelectManager
import tv.miroro.athena.widget.keyboardpanel.VoiceRecorderView
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Data
import tv.miroro.basis.router.facade.business.Play
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.hermes.CSEmojiManager
import tv.miroro.hermes.EmojiClickListener
import tv.miroro.hermes.model.EmojiOptions
import tv.miroro.hermes.model.Emojicon
import tv.miroro.im.client.bean.OrderInfo
import tv.miroro.internal.core.utils.UriUtils
import tv.miroro.play.R
import tv.miroro.play.data.bean.RemixBean
import tv.miroro.play.data.event.Event
import tv.miroro.play.kotlin.dpToPx
import tv.miroro.play.kotlin.getColorById
import tv.miroro.play.kotlin.getDrawableById
import tv.miroro.play.kotlin.getStringById
import tv.miroro.play.ui.base.BaseFragment
import tv.miroro.play.ui.im.adapter.PlayMessageAdapter
import tv.miroro.play.ui.im.core.PlayImManager
import tv.miroro.rxgalleryfinal.RxGalleryFinalManage
import tv.miroro.rxgalleryfinal.SimpleRxGalleryFinal
import tv.miroro.widget.res.Res
import tv.miroro.zues.eventbus.BusProvider
import tv.miroro.zues.utils.T
import tv.miroro.zues.utils.Utils
import tv.miroro.zues.widget.adapterview.recyclerview.itemdecration.HorizonalDecoration
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.KasLinearLayoutManager
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.kpswitch.util.KPSwitchConflictUtil
import tv.miroro.zues.widget.kpswitch.util.KeyboardStatusListener
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil
import tv.miroro.zues.widget.spanny.Spanny

/**
 * 会话聊天界面
 */

class PlayConversationFragment : BaseFragment(), View.OnClickListener {
    /**
     * Built in onCreate from the arguments, attached in onCreateView and detached in
     * onDestroyView; most calls go through ?. but initConversation and the scroll-to-bottom click
     * use !!.
     */
    private var presenter: PlayConversationPresenter? = null
    /**
     * Assigned in onViewCreated before the scroll listener that reads it is added; touching it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var layoutManager: LinearLayoutManager
    private var messageAdapter: PlayMessageAdapter? = null
    private var loadMoreHeader: LoadMoreHeader? = null
    //未自动滚动到底时接收到的新消息计数
    private var newMessageCount: Int = 0
    private var keyboardShowingListener: KeyboardUtil.OnKeyboardShowingListener? = null
    private var keyboardStatusListener: KeyboardStatusListener? = null
    /**
     * Updated by keyboardShowingListener and read by dismissPanels to decide whether the soft
     * keyboard must be hidden.
     */
    private var keyboardShowing: Boolean = false
    /**
     * Read from the "fullScreen" argument in onViewCreated and passed to KeyboardUtil.attach.
     */
    private var fullScreen: Boolean = false
    private var cornerRadius: Int = 0
    private var talkTo: String = ""
    private var nickName: String = ""
    /**
     * True while the list follows new messages. A manual drag sets it false; resetScrollState sets
     * it back to true. While false, refreshMessageList shows the tvScrollBottom hint instead of
     * scrolling.
     */
    private var autoScrollToBottom: Boolean = true
    /**
     * Index of the first unread message, set by bindConversation when the unread count is at least
     * 15, and -1 when there is none. tvScrollTop jumps to it. For example, 40 messages with 20
     * unread gives 20.
     */
    private var newMessagePosition: Int = -1

    /**
     * Paired by index with menuTitleRes and menuIconRes when registering extend-menu items, and
     * dispatched on by extendMenuClickListener; the three arrays must keep the same length and
     * order.
     */
    private val menuIds = intArrayOf(2, 1, 3)

    private val menuTitleRes = intArrayOf(R.string.im_menu_item_gallery, R.string.im_menu_item_take_picture, R.string.im_menu_item_play_together)

    private val menuIconRes = intArrayOf(R.drawable.im_menu_item_photo_gallery,
            R.drawable.im_menu_item_take_picture, tv.miroro.athena.R.drawable.im_menu_item_play_together)

    /**
     * Missing arguments and absent keys both fall back to "", so talkTo and nickName are never
     * null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        talkTo = arguments?.getString("talkTo", "") ?: ""
        nickName = arguments?.getString("nickName", "") ?: ""
        val gamemateId = arguments?.getString("gamemateId", "") ?: ""
        val orderId = arguments?.getString("orderId", "") ?: ""

        presenter = PlayConversationPresenter(talkTo, gamemateId, orderId)
        // Published through the companion so other code can see which partner's chat is open;
        // onDestroy clears it.
        currentTalkTo = talkTo
    }

    /**
     * Attaching here and detaching in onDestroyView ties the presenter to the view's lifetime, not
     * the fragment's.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.play_fragment_message_list, container, false)
        presenter?.attachView(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = context!!

        cornerRadius = dpToPx(5.0f)
        //统一处理顶部标题栏
        ivBack.apply {
            setOnClickListener(this@PlayConversationFragment)
        }
        redDot.init(getColorById(R.color.im_white), 13, dpToPx(18.0f))
        tvTitle.apply {
            text = nickName
        }
        ivSettings.setOnClickListener(this)

        // Pulling the list down past its top starts requestHistory; onLoadMoreComplete or the
        // missing-uid path in requestHistory ends the refresh.
        loadMoreHeader = LoadMoreHeader(context)
        ptrRefresh.setHeaderView(loadMoreHeader)
        ptrRefresh.addPtrUIHandler(loadMoreHeader)
        ptrRefresh.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                requestHistory()
            }
        })

        // The layout is vertical and not reversed, so the newest message sits at the last index
        // and "bottom" always means position size - 1.
        layoutManager = KasLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvMessageList.setLayoutManager(layoutManager)
        messageAdapter = PlayMessageAdapter(context)
        rvMessageList.adapter = messageAdapter
        // A transparent divider of im_message_padding_top height, also drawn after the last item,
        // only adds spacing between messages.
        val builder = HorizonalDecoration.Builder(activity)
        builder.colorResId(android.R.color.transparent)
                .showLastDivider()
                .sizeResId(R.dimen.im_message_padding_top)


        rvMessageList.addItemDecoration(builder.build())
        rvMessageList
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // The last item is on screen when the first visible index plus the
                            // visible child count reaches the item count. For example, first 30
                            // with 10 children and 40 items gives 40 >= 40, so auto-scroll turns
                            // back on and the bottom hint hides.
                            if (layoutManager.findFirstVisibleItemPosition() + layoutManager.childCount >= layoutManager.itemCount) {
                                resetScrollState()
                            }
                        } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            //用户手动拖动列表
                            autoScrollToBottom = false
                            // Once the first visible index is at or above the unread anchor, that
                            // message has been scrolled into view, so the "new messages above"
                            // hint is dropped. With anchor 20, first visible 25 keeps the hint and
                            // 18 clears it.
                            if (newMessagePosition >= 0 && layoutManager.findFirstVisibleItemPosition() <= newMessagePosition) {
                                newMessagePosition = -1
                                tvScrollTop?.visibility = View.GONE
                            }
                        }
                    }
                })

        chatPrimaryMenu.setChatPrimaryMenuListener(primaryMenuListener)

        // Whenever the soft keyboard appears, the emoji button returns to mode 1, the same mode
        // set each time the panel is closed.
        keyboardShowingListener = object : KeyboardUtil.OnKeyboardShowingListener {
            override fun onKeyboardShowing(isShowing: Boolean) {
                keyboardShowing = isShowing
                if (isShowing) {
                    chatPrimaryMenu?.setModeEmoji(1)
                }
            }
        }
        fullScreen = arguments?.getBoolean("fullScreen") ?: false
        // The returned listener is kept only so onDestroy can pass it to KeyboardUtil.detach.
        keyboardStatusListener = KeyboardUtil.attach(activity, pannel, keyboardShowingListener, fullScreen)
        // The emoji button toggles the shared pannel against the keyboard. Switching to the panel
        // shows emojiMenu and hides extendMenu inside it; switching back restores emoji mode 1.
        KPSwitchConflictUtil.attach(pannel,
                chatPrimaryMenu.imojiButton,
                chatPrimaryMenu.focusView,
                object : KPSwitchConflictUtil.SwitchClickListener {
                    override fun onClickSwitch(switchToPannel: Boolean) {
                        if (chatPrimaryMenu == null) {
                            return
                        }
                        if (switchToPannel) {
                            chatPrimaryMenu.setModeEmoji(2)
                            emojiMenu.visibility = View.VISIBLE
                            extendMenu.visibility = View.GONE
                        } else {
                            chatPrimaryMenu.setModeEmoji(1)
                        }
                    }
                }
        )
        // The extend button reacts only when switching to the panel. It forces the pannel visible,
        // swaps emojiMenu for extendMenu and puts the input in keyboard mode.
        KPSwitchConflictUtil.attach(pannel,
                chatPrimaryMenu.extendedButton,
                chatPrimaryMenu.focusView,
                object : KPSwitchConflictUtil.SwitchClickListener {
                    override fun onClickSwitch(switchToPannel: Boolean) {
                        if (chatPrimaryMenu == null) {
                            return
                        }
                        if (switchToPannel) {
                            chatPrimaryMenu.setModeKeyboard()
                            pannel.visibility = View.VISIBLE
                            emojiMenu.visibility = View.GONE
                            extendMenu.visibility = View.VISIBLE
                            chatPrimaryMenu.setModeEmoji(1)
                        }
                    }
                }
        )

        val options = EmojiOptions()
        options.gifEnabled = true
        options.name = "-1"
        emojiMenu.init(childFragmentManager, options, object : EmojiClickListener {
            override fun onEmojiClick(emoji: Emojicon) {
                if (chatPrimaryMenu == null) {
                    return
                }

                // Emojicons of type "1" or "2" are sent at once as their own message, with
                // CSEmojiManager's JSON attached; every other type is inserted into the input text
                // instead.
                if (!Utils.isEmpty(emoji.mType) && (emoji.mType == "2" || emoji.mType == "1")) {
                    sendTextMessage(emoji.mEmojiStr, CSEmojiManager.buildResultJson(emoji))
                } else {
                    CSEmojiManager.insertEmojicon(chatPrimaryMenu.focusView, emoji, -1)
                }
            }
        }, null)
        // Registers one extend-menu item per id using the same index into all three arrays; a
        // shorter title or icon array would throw ArrayIndexOutOfBoundsException here.
        for (i in menuIds.indices) {
            extendMenu.registerMenu(menuIds[i], menuIconRes[i], getStringById(menuTitleRes[i]), extendMenuClickListener)
        }

        tvScrollTop.setOnClickListener(this)
        tvScrollBottom.setOnClickListener(this)

        // Returning true consumes every touch that reaches the root view, so touches are not
        // passed to views beneath this fragment.
        view.setOnTouchListener { v, event -> true }
        tvOrderDetail.setOnClickListener(this)

        // Runs last because bindConversation needs the adapter, title view, input bar and scroll
        // hints set up above.
        initConversation()
    }

    /**
     * The presenter is muted for as long as this chat is shown; onDestroyView unmutes it.
     * reloadConversation must run before conversation and messages are read.
     */
    private fun initConversation() {
        BusProvider.register(this)

        presenter?.setMuted(true)
        presenter?.reloadConversation()
        val conversation = presenter!!.conversation
        bindConversation(conversation, presenter!!.messages)
    }

    /**
     * Refreshes the top content on every resume; tvOrderDetail clicks read presenter.topContent.
     */
    override fun onResume() {
        presenter?.loadTopContent()
        super.onResume()
    }

    override fun onDestroyView() {
        // Teardown mirrors initConversation: unsubscribe from the bus first so no event reaches
        // views that are being torn down, then drop the conversation if it has no messages,
        // unmute and detach.
        BusProvider.unregister(this)

        presenter?.removeConversation()

        presenter?.setMuted(false)

        presenter?.detachView()

        PlayImManager.getInstance().updateState(true, false)
        super.onDestroyView()
    }

    /**
     * Releases player, keyboard listener and gallery resources on fragment destruction, after the
     * view is gone. Clearing currentTalkTo stops other code from treating this chat as open.
     */
    override fun onDestroy() {
        VoicePlayer.release()
        KeyboardUtil.detach(activity, keyboardStatusListener)
        keyboardShowingListener = null
        keyboardStatusListener = null
        RxGalleryFinalManage.release()
        currentTalkTo = null
        super.onDestroy()
    }

    /**
     * Voice playback stops as soon as the fragment is hidden, for example when it is paged away,
     * not only when it is destroyed.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            stopVoicePlayback()
        }
    }

    /**
     * Ignored after the view is destroyed, because every branch touches views or the adapter.
     * Other `what` values fall through without effect.
     */
    @Subscribe
    fun onEvent(event: Event) {
        if (isViewDestroyed()) {
            return
        }
        when (event.what) {
            3 -> messageAdapter?.notifyDataSetChanged()
            5 -> {
                // Only a String obj is forwarded to updateImageMessageState; any other obj is
                // ignored.
                var clientKey = event.obj
                if (clientKey is String) {
                    presenter?.updateImageMessageState(clientKey)
                }
            }
            13 -> {
                // Reloads the conversation from the presenter and hands the adapter the fresh
                // message list before a full redraw.
                presenter?.reloadConversation()
                messageAdapter?.apply {
                    presenter?.messages?.let { setMessages(it) }
                    notifyDataSetChanged()
                }
            }
            2 -> {
                val obj = event.obj
                // A null obj is passed on, and onMessageMapLoaded returns early for it. For a Map,
                // Kotlin checks only that it is a Map; the key and value types are taken as given.
                if (obj == null || obj is Map<*, *>) {
                    onMessageMapLoaded(obj as Map<String, ArrayList<KasImMessage>>?)
                }
            }
            10 -> {
                // A non-OrderInfo obj ends the handler without any update.
                val orderInfo = event.obj as? OrderInfo ?: return
                presenter?.onOrderUpdated(orderInfo)
            }
            21 -> {
                activity?.finish()
            }
        }
    }

    /**
     * Handles adapter refreshes and long-press copy requests; it is ignored once the view is gone.
     */
    @Subscribe
    fun onEvent(event: IMMessageEvent) {
        if (isViewDestroyed()) {
            return
        }
        when (event.type) {
            4 -> messageAdapter?.notifyDataSetChanged()
            5 -> {
                // The Int cast runs before the try; only exceptions from notifyItemChanged itself
                // are caught and dropped.
                val position = event.data as Int
                try {
                    messageAdapter?.notifyItemChanged(position)
                } catch (e: Exception) {

                }
            }
            // Cases 100 and 101 differ only in the bubble drawables: the "to" backgrounds here and
            // the "from" backgrounds below. If event.content equals the self contact's mId, the
            // plain copy dialog is shown. Otherwise a copy dialog with a report action appears,
            // and that action opens IMActivities.openPage with the text and that user id.
            100 -> {
                if (event is IMCopyReportEvent) {
                    val textView = (event.data as? TextView) ?: return
                    val userId = event.content
                    if (ChatSessionManager.getInstance().getSelfContact() != null
                            && userId == ChatSessionManager.getInstance().getSelfContact().mId) {
                        WordsCopyDialog.showCopyDialog(textView, fragmentManager,
                                getDrawableById(R.drawable.im_message_bg_to_normal),
                                getDrawableById(R.drawable.im_message_bg_to_pressed))
                    } else {
                        WordsCopyDialog.showCopyDialogWithReport(textView, fragmentManager,
                                getDrawableById(R.drawable.im_message_bg_to_normal),
                                getDrawableById(R.drawable.im_message_bg_to_pressed)
                        ) {
                            IMActivities.openPage(activity, textView.text.toString(), userId)
                        }
                    }
                }
            }
            101 -> {
                if (event is IMCopyReportEvent) {
                    val textView = (event.data as? TextView) ?: return
                    val userId = event.content
                    if (ChatSessionManager.getInstance().getSelfContact() != null
                            && userId == ChatSessionManager.getInstance().getSelfContact().mId) {
                        WordsCopyDialog.showCopyDialog(textView, fragmentManager,
                                getDrawableById(R.drawable.im_message_bg_from_normal),
                                getDrawableById(R.drawable.im_message_bg_from_pressed))
                    } else {
                        WordsCopyDialog.showCopyDialogWithReport(textView, fragmentManager,
                                getDrawableById(R.drawable.im_message_bg_from_normal),
                                getDrawableById(R.drawable.im_message_bg_from_pressed)
                        ) {
                            IMActivities.openPage(activity, textView.text.toString(), userId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Back returns true only when a panel or the keyboard was closed, so a second back press is
     * left unhandled. Delete is forwarded to the input view and consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return dismissPanels()
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (chatPrimaryMenu == null) {
                return false
            }

            if (chatPrimaryMenu.focusView != null) {
                chatPrimaryMenu.focusView.dispatchKeyEvent(event)
                return true
            }
        }
        return false
    }

    /**
     * A touch at or above the input view's top edge closes the panels and keyboard; the result
     * says whether anything was closed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (isTouchBelowInput(event)) {
            dismissPanels()
        } else {
            false
        }
    }

    /**
     * Dispatches clicks by view id, covering the title bar, both scroll hints and the order card
     * button.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.ivBack) {
            activity?.finish()
        } else if (id == R.id.tvScrollTop) {
            // Jumping up to the first unread message disables auto-scroll, so incoming messages do
            // not pull the list back down. The anchor is then spent.
            if (newMessagePosition >= 0) {
                autoScrollToBottom = false
                tvScrollTop.visibility = View.GONE
                rvMessageList.smoothScrollToPosition(newMessagePosition)
                newMessagePosition = -1
            }
        } else if (id == R.id.tvScrollBottom) {
            // Resets auto-scroll first, so messages arriving during the smooth scroll keep the
            // list at the bottom.
            resetScrollState()
            val size = presenter!!.messages.size
            rvMessageList?.smoothScrollToPosition(size - 1)
        } else if (id == R.id.ivSettings) {
            val kasImContact = ChatSessionManager.getInstance().getOrCreateContact(talkTo)
            var selfUseId: String? = null
            if (kasImContact != null) {
                // The contact's mName is passed as the dialog's selfUseId.
                selfUseId = kasImContact.mName
            }
            val fragment = ConversationSettingDialog.newInstance(talkTo, selfUseId)
            fragment.show(childFragmentManager, "conversationSettings")
        } else if (id == R.id.tvOrderDetail) {
            // Type 1 opens the order post page, type 2 opens the order detail page, and a null or
            // any other type does nothing. This matches the button styles set in bindOrderDetail.
            val remix = presenter?.topContent ?: return

            val type = remix.type
            if (type == null || type != 1) {
                if (type == null || type != 2) {
                    return
                }
                val play = Router.services().find(Play::class.java)
                play?.openOrderDetail(activity, remix.targetKey)
            } else {
                val play = Router.services().find(Play::class.java)
                play?.openOrderPost(activity, remix.targetKey)
            }
        }
    }

    /**
     * A null conversation returns before anything is bound, leaving the title as nickName. An
     * empty display title triggers loadUserInfo while the empty title is shown for now; setTitle
     * can fill it later.
     */
    private fun bindConversation(conversation: ConversationLeaf?, messages: List<KasImMessage>) {
        if (conversation == null) {
            return
        }
        var displayTitle = IMUtils.getDisplayTitle(conversation)
        if (displayTitle == null || displayTitle.isEmpty()) {
            //没有取到title，需要请求用户信息
            presenter?.loadUserInfo()
        }
        tvTitle.text = displayTitle
        // System conversations hide the whole input bar; all others show it in keyboard mode.
        if (ChatSessionManager.isSystemConversation(conversation.id)) {
            updateInputMode(true)
        } else {
            updateInputMode(false)
        }

        resetScrollState()
        var unreadCount = conversation.unreadCount
        //处理未读消息
        if (unreadCount >= 15) {
            newMessagePosition = messages.size - unreadCount
            newMessagePosition = if (newMessagePosition < 0) 0 else newMessagePosition
            val format = context!!.getString(tv.miroro.athena.R.string.im_newmessage_notify)
            val messageDes = String.format(format, unreadCount)
            tvScrollTop?.text = messageDes
            tvScrollTop?.visibility = View.VISIBLE
            val animation = AnimationUtils.loadAnimation(context, R.anim.im_slide_in_right_anim)
            tvScrollTop?.startAnimation(animation)
        } else {
            tvScrollTop?.visibility = View.GONE
        }

        // After the list is bound it jumps without animation to the newest message, and only then
        // is the conversation marked read.
        messageAdapter?.setMessages(messages)
        messageAdapter?.notifyDataSetChanged()
        if (!messages.isEmpty()) {
            rvMessageList.scrollToPosition(messages.size - 1)
        }
        presenter?.markAsRead()
    }

    /**
     * Fills the rlOrderDetail card from a RemixBean. The description joins meta.leftStr and
     * meta.rightStr with " | ". For example, "A" and "B" give "A | B", and an empty left with "B"
     * gives " | B". The card is hidden only when both are empty.
     */
    fun bindOrderDetail(remix: RemixBean) {
        val orderDetail = rlOrderDetail
        if (orderDetail != null) {
            orderDetail.visibility = View.VISIBLE

            orderDetail.findViewById<FrescoThumbnailView?>(R.id.ivOrderImage)?.loadView(remix.cover, Res.placeholder())
            orderDetail.findViewById<TextView?>(R.id.tvOrderName)?.text = remix.name
            //细节描述
            val desLeft = remix.meta?.leftStr
            val desRight = remix.meta?.rightStr
            if (desLeft.isNullOrEmpty() && desRight.isNullOrEmpty()) {
                orderDetail.findViewById<TextView?>(R.id.tvOrderDesc)?.visibility = View.GONE
            } else {
                orderDetail.findViewById<TextView?>(R.id.tvOrderDesc)?.visibility = View.VISIBLE
                val detailStr = Spanny()
                if (!desLeft.isNullOrEmpty()) {
                    detailStr.append(desLeft)
                }
                if (!desRight.isNullOrEmpty()) {
                    detailStr.append(" | ").append(desRight)
                }
                orderDetail.findViewById<TextView?>(R.id.tvOrderDesc)?.text = detailStr
            }

            //订单按钮
            val type = remix.type
            val orderBtn = orderDetail.findViewById<TextView?>(R.id.tvOrderDetail)
            // Type 1 styles the button as "post" with white text, type 2 as "order detail", and
            // anything else hides it.
            if (type == null || type != 1) {
                if (type == null || type != 2) {
                    orderBtn?.visibility = View.GONE
                } else {
                    orderBtn?.setText(R.string.play_im_order_detail)
                    orderBtn?.setBackgroundResource(R.drawable.play_btn_order_contact)
                    orderBtn?.setTextColor(getColorById(R.color.play_im_to_order))
                }
            } else {
                orderBtn?.setText(R.string.play_im_order_post)
                orderBtn?.setBackgroundResource(R.drawable.play_btn_order_confirm)
                orderBtn?.setTextColor(getColorById(R.color.play_white))
            }
        }
        // For type 2, the status view is hidden first and shown again only if meta.orderState is
        // present and maps to a visible step in updateOrderStatus.
        if (remix.type != null && remix.type == 2) {
            orderStatusView?.visibility = View.GONE
            val orderState = remix.meta?.orderState
            if (orderState != null) {
                updateOrderStatus(orderState)
            }
        }
        // Keeps the newest message in view after the card changes, unless the user has scrolled
        // away.
        if (autoScrollToBottom) {
            val list = presenter?.messages
            val size = list?.size ?: 0
            if (size > 0) {
                rvMessageList?.scrollToPosition(size - 1)
            }
        }
    }

    /**
     * Maps statuses to steps: -3, -2 and -1 hide the view; 0, 1 and 2 select the same index; 3 to
     * 6 all select index 3. Any other value leaves the view unchanged.
     */
    fun updateOrderStatus(status: Int) {
        val view = orderStatusView ?: return
        when (status) {
            -3, -2, -1 -> view.visibility = View.GONE
            0 -> {
                view.visibility = View.VISIBLE
                view.setSelectedPositon(0)
            }
            1 -> {
                view.visibility = View.VISIBLE
                view.setSelectedPositon(1)
            }
            2 -> {
                view.visibility = View.VISIBLE
                view.setSelectedPositon(2)
            }
            3, 4, 5, 6 -> {
                view.visibility = View.VISIBLE
                view.setSelectedPositon(3)
            }
        }
    }

    /**
     * Only the entry keyed by the presenter's talkTo counts, and a missing or empty entry is
     * ignored. Its size adds to newMessageCount, which grows across batches (3 then 2 makes 5)
     * until resetScrollState.
     */
    private fun onMessageMapLoaded(messageMap: Map<String, ArrayList<KasImMessage>>?) {
        if (messageMap == null || messageMap.isEmpty()) {
            return
        }

        val curTalkTo = presenter?.talkTo ?: ""
        if (!messageMap.containsKey(curTalkTo)) {
            return
        }

        val messages = messageMap[curTalkTo]
        if (Utils.isEmpty(messages)) {
            return
        }

        newMessageCount += messages!!.size
        refreshMessageList()
    }

    /**
     * Redraws the whole list. In follow mode it scrolls to the last message and clears the
     * counter; otherwise it shows tvScrollBottom with the accumulated count.
     */
    private fun refreshMessageList() {
        messageAdapter?.notifyDataSetChanged()
        if (autoScrollToBottom) {
            val list = presenter?.messages
            val size = list?.size ?: 0
            if (size > 0) {
                rvMessageList?.scrollToPosition(size - 1)
            }
            resetScrollState()
        } else {
            //滚动到底部提示
            if (tvScrollBottom != null) {
                tvScrollBottom.text = context?.getString(R.string.im_newmessage_notify, newMessageCount)
                tvScrollBottom?.visibility = View.VISIBLE
                val animation = AnimationUtils.loadAnimation(context, tv.miroro.athena.R.anim.im_slide_in_right_anim)
                tvScrollBottom?.startAnimation(animation)
            }
        }
    }

    /**
     * Clears any callback left from an earlier load so it cannot scroll the list again. Without a
     * "uid" from the Data service, the refresh stops at once and nothing is loaded.
     */
    private fun requestHistory() {
        loadMoreHeader?.setNotifyComplete(null)

        val userId = Router.services().find(Data::class.java)?.getString("uid", "")
        if (userId.isNullOrEmpty()) {
            ptrRefresh?.refreshComplete()
            return
        }

        presenter?.loadHistoryMessages()
    }

    /**
     * The refresh always ends here. Zero added messages shows a toast and nothing else. With
     * startIndex 0, the list redraws and jumps to the last loaded item, so 20 added scrolls to 19.
     * Otherwise the rows are inserted at the top, and once the header finishes, the list scrolls
     * up by the header height.
     */
    fun onLoadMoreComplete(startIndex: Int, addedCount: Int) {
        ptrRefresh?.refreshComplete()
        if (addedCount == 0) {
            //没有更多消息，提示已经到顶部
            T.show(R.string.im_load_more_empty)
            return
        }
        if (startIndex == 0) {
            messageAdapter?.notifyDataSetChanged()
            rvMessageList?.scrollToPosition(addedCount - 1)
        } else {
            messageAdapter?.notifyItemRangeInserted(0, addedCount)
            //顶部加载完成后，按头部高度回滚列表
            loadMoreHeader?.setNotifyComplete(object : LoadMoreHeader.NotifyComplete {
                override fun onLoadComplete() {
                    if (isViewDestroyed()) {
                        return
                    }
                    val recyclerView = rvMessageList
                    if (recyclerView != null) {
                        val headHeight = ptrRefresh?.getHeaderHeight() ?: 0
                        recyclerView.smoothScrollBy(0, -headHeight)
                    }
                }
            })
        }
    }

    /**
     * Besides stopping the player, it sets the playing body's mFileState to 0 and redraws the list
     * so the item no longer shows as playing.
     */
    private fun stopVoicePlayback() {
        if (VoicePlayer.getInstance().isPlaying) {
            VoicePlayer.getInstance().stop()
            val body = VoicePlayer.getInstance().playingBody
            if (body != null) {
                body.mFileState = 0
                messageAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Returns to follow-bottom mode: re-enables auto-scroll, zeroes the unread counter and hides
     * the bottom hint.
     */
    private fun resetScrollState() {
        autoScrollToBottom = true
        newMessageCount = 0
        tvScrollBottom?.visibility = View.GONE
    }

    /**
     * Initialized at construction, so it exists before onViewCreated registers it. Mention
     * triggers are ignored.
     */
    private val primaryMenuListener = object : ChatPrimaryMenu.ChatPrimaryMenuListener {
        override fun onMentionTrigger(s: CharSequence, location: Int, x: Int) {
        }

        override fun onVoiceModeSelected() {
            pannel?.visibility = View.GONE
            KeyboardUtil.hideKeyboard(chatPrimaryMenu?.focusView)
        }

        override fun onKeyboardModeSelected() {
            pannel?.visibility = View.GONE
            KeyboardUtil.showKeyboard(chatPrimaryMenu?.focusView)
        }

        // Any playing voice message stops before recording starts. voiceRecordView reports the
        // finished file to voiceRecorderCallback.
        override fun onVoiceTouch(v: View, event: MotionEvent): Boolean {
            stopVoicePlayback()
            return voiceRecordView.onPressToSpeakBtnTouch(
                    v, event, voiceRecorderCallback)
        }

        override fun onSendText(content: String) {
            sendTextMessage(content, null)
        }
    }

    private val voiceRecorderCallback = object : VoiceRecorderView.VoiceRecorderCallback {
        // Drops the recording if the view is gone or no file path came back.
        override fun onRecordFinished(voiceFile: String?, length: Int) {
            if (isViewDestroyed() || Utils.isEmpty(voiceFile)) {
                return
            }
            presenter?.sendVoiceMessage(voiceFile, length)
        }
    }

    /**
     * Both modes close the pannel and the keyboard. A system conversation also hides the input
     * bar, while any other shows it in keyboard mode.
     */
    private fun updateInputMode(isSystemConversation: Boolean) {
        if (isSystemConversation) {
            chatPrimaryMenu.visibility = View.GONE
            pannel.visibility = View.GONE
            KeyboardUtil.hideKeyboard(chatPrimaryMenu.focusView)
        } else {
            chatPrimaryMenu.visibility = View.VISIBLE
            pannel.visibility = View.GONE
            chatPrimaryMenu.setModeKeyboard()
            KeyboardUtil.hideKeyboard(chatPrimaryMenu.focusView)
        }
    }

    /**
     * Handles the ids registered from menuIds; both photo paths end in sendMediaMessage.
     */
    private val extendMenuClickListener = object : ChatExtenedMenu.MenuClickListener {
        override fun onMenuClick(id: Int, view: View?) {
            when (id) {
                2 -> {
                    //选择图片
                    PhotoSelectManager.getInstance().selectPhotos(activity, object : RxBusResultDisposable<ImageMultipleResultEvent>() {
                        override fun onEvent(imageMultipleResultEvent: ImageMultipleResultEvent) {
                            // An empty gallery result sends nothing.
                            if (Utils.isEmpty(imageMultipleResultEvent.result)) {
                                return
                            }
                            val imageList = imageMultipleResultEvent.result
                            sendMediaMessage(imageList)
                        }
                    })
                }
                1 -> {
                    //拍照
                    PhotoSelectManager.getInstance().selectPhotoWithCrop(activity, object : SimpleRxGalleryFinal.RxGalleryFinalCropListener {

                        // The `as Activity` cast throws once the fragment is detached and activity
                        // is null.
                        override fun getHostActivity(): Activity {
                            return activity as Activity
                        }

                        override fun onCropCancel() {
                            T.show(getHostActivity(), tv.miroro.athena.R.string.im_get_photo_failure)
                        }

                        override fun onCropError(errorMessage: String) {
                            T.show(getHostActivity(), errorMessage)
                        }

                        // A null uri, or one that UriUtils cannot turn into a path, sends nothing.
                        // Otherwise the single cropped file is wrapped as a one-item MediaBean
                        // list.
                        override fun onCropSuccess(uri: Uri?) {
                            if (uri != null) {
                                val file = UriUtils.getPath(Router.appContext(), uri)
                                if (!TextUtils.isEmpty(file)) {
                                    val list = ArrayList<MediaBean>()
                                    list.add(MediaBean().apply { originalPath = file })
                                    sendMediaMessage(list)
                                }
                            }
                        }

                        override fun onLocalImage(uri: Uri?) {

                        }

                    })
                }
                3 -> {
                    //一起玩
                    presenter?.startRecord()
                }
            }
        }
    }

    /**
     * Compares event.y with the input view's top y from getLocationInWindow. It returns true when
     * the touch is not lower than that edge, or when there is no input view. For example, an input
     * top of 1500 and a touch at 900 gives true.
     */
    private fun isTouchBelowInput(event: MotionEvent): Boolean {
        if (chatPrimaryMenu == null) {
            return false
        }
        val inputView = chatPrimaryMenu.focusView
        if (inputView != null) {
            val location = intArrayOf(0, 0)
            inputView.getLocationInWindow(location)
            if (event.y > location[1]) {
                return false
            }
        }

        return true
    }

    /**
     * Closes the pannel if it is VISIBLE or INVISIBLE and hides the keyboard if it is showing;
     * both can happen in one call. Returns true if either was closed.
     */
    private fun dismissPanels(): Boolean {
        var result = false
        val contentPanel = pannel
        if (contentPanel != null && (contentPanel.visibility == View.VISIBLE || contentPanel.visibility == View.INVISIBLE)) {
            contentPanel.visibility = View.GONE
            chatPrimaryMenu.setModeEmoji(1)
            result = true
        }
        if (keyboardShowing) {
            // The cast assumes the fragment's context is an Activity.
            KeyboardUtil.hideKeyboard(context as Activity)
            chatPrimaryMenu.setModeEmoji(1)
            result = true
        }

        return result
    }

    /**
     * Panels close and follow mode is restored before the presenter sends, so the list is at the
     * bottom when the new message arrives.
     */
    private fun sendTextMessage(text: String?, jsonResult: String?) {
        resetScrollState()
        dismissPanels()

        presenter?.sendTextMessage(text, jsonResult)
    }

    private fun sendMediaMessage(imagePaths: List<MediaBean>) {
        resetScrollState()
        dismissPanels()
        presenter?.sendImages(imagePaths)
    }

    fun notifyItemChanged(position: Int) {
        // Public hook for a single-row redraw; it does nothing before the adapter exists.
        messageAdapter?.notifyItemChanged(position)
    }

    fun setTitle(title: String?) {
        // Safe-call on tvTitle, so a title arriving after the view is gone is skipped.
        tvTitle?.text = title
    }

    companion object {
        /**
         * Only the fragment itself can write it, in onCreate and onDestroy. With overlapping
         * instances it holds whatever the last of those calls set.
         */
        var currentTalkTo: String? = null
            private set

        /**
         * @param talkTo 消息接收人
         * @param fullScreen 是否铺满整个全面
         */
        fun newInstance(talkTo: String?, nickName: String?, avatar: String?, gamemateId: String?, orderId: String?, fullScreen: Boolean): PlayConversationFragment {
            // Bundle keys must match the strings read in onCreate and onViewCreated; a null string
            // value is later read back as "".
            val fragment = PlayConversationFragment()
            val bundle = Bundle()
            bundle.putString("talkTo", talkTo)
            bundle.putString("nickName", nickName)
            bundle.putString("avatar", avatar)
            bundle.putString("gamemateId", gamemateId)
            bundle.putString("orderId", orderId)
            bundle.putBoolean("fullScreen", fullScreen)
            fragment.arguments = bundle
            return fragment
        }
    }
}
