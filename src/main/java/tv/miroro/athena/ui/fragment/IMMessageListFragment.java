/*
 * The chat screen for one conversation. onCreate builds the presenter from the arguments, init
 * attaches it and subscribes to bus events, and the presenter calls back through bindConversation,
 * onHistoryLoaded, updateUnreadCount and refreshItem. While the screen is shown the chat is muted
 * so its messages are not counted as unread, and onDestroyView undoes that. The emoji and extend
 * menus share one panel, so opening one hides the other, and back or a touch above the input bar
 * closes it.
 */
package tv.miroro.athena.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;
import java.util.Map;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMCopyReportEvent;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.im.ConversationLeaf;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.ui.adapter.IMMessageAdapter;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.athena.ui.dialog.IMConversationSettingDialog;
import tv.miroro.athena.ui.dialog.WordsCopyDialog;
import tv.miroro.athena.utils.IMActivities;
import tv.miroro.athena.utils.IMUtils;
import tv.miroro.athena.utils.VoicePlayer;
import tv.miroro.athena.widget.LoadMoreHeader;
import tv.miroro.athena.widget.RedDot;
import tv.miroro.athena.widget.keyboardpanel.ChatExtenedMenu;
import tv.miroro.athena.widget.keyboardpanel.ChatPrimaryMenu;
import tv.miroro.athena.widget.keyboardpanel.PhotoSelectManager;
import tv.miroro.athena.widget.keyboardpanel.VoiceRecorderView;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.hermes.CSEmojiManager;
import tv.miroro.hermes.EmojiClickListener;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.hermes.model.Emojicon;
import tv.miroro.hermes.view.CSEmojiLayout;
import tv.miroro.zues.eventbus.BusProvider;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;

/**
 * 会话聊天界面: the messages of one conversation (15 loaded at a time, older ones on pull), the
 * input bar with emoji, pictures and voice, and the conversation's settings.
 */
public class IMMessageListFragment extends IMBaseFragment implements View.OnClickListener {

    /**
     * Created in onCreate, attached in init and detached in onDestroyView, so it outlives each
     * view and is kept until the fragment is gone.
     */
    private IMMessageListPresenter presenter;
    private IMMessageAdapter messageAdapter;
    private LinearLayoutManager layoutManager;
    private TextView titleView;
    private RedDot redDot;
    private PtrFrameLayout ptrRefresh;
    private RecyclerView messageList;
    private ChatPrimaryMenu chatPrimaryMenu;
    private View panel;
    private CSEmojiLayout emojiMenu;
    private ChatExtenedMenu extendMenu;
    private VoiceRecorderView voiceRecorderView;

    /**
     * @param id    the conversation (the other user's uid)
     * @param group the list it is opened from, "all" or "stranger"
     */
    public static IMMessageListFragment newInstance(String id, String group) {
        IMMessageListFragment fragment = new IMMessageListFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        // A null or empty group becomes "all", so the presenter always gets a group.
        args.putString("group", Utils.isEmpty(group) ? "all" : group);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments is not null-checked, so the fragment must be built through newInstance.
        presenter = new IMMessageListPresenter(args.getString("group", "all"), args.getString("id"));
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_message_list, container, false);
        // Both header buttons go to onClick, which tells them apart by id.
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.iv_settings).setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.tv_tittle_name);
        redDot = (RedDot) view.findViewById(R.id.red_dot);
        redDot.init(ContextCompat.getColor(context, R.color.im_white), 11, AppUtils.dp2px(context, 16.0F));

        ptrRefresh = (PtrFrameLayout) view.findViewById(R.id.ptr_refresh);
        LoadMoreHeader header = new LoadMoreHeader(context);
        ptrRefresh.setHeaderView(header);
        ptrRefresh.addPtrUIHandler(header);
        // Pulling down asks the presenter for older messages; the spinner stops when
        // onHistoryLoaded calls refreshComplete.
        ptrRefresh.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.loadHistory();
            }
        });

        messageList = (RecyclerView) view.findViewById(R.id.rv_message_list);
        layoutManager = new LinearLayoutManager(context);
        messageList.setLayoutManager(layoutManager);
        messageAdapter = new IMMessageAdapter(context);
        messageList.setAdapter(messageAdapter);

        panel = view.findViewById(R.id.panel);
        emojiMenu = (CSEmojiLayout) view.findViewById(R.id.emoji_menu);
        extendMenu = (ChatExtenedMenu) view.findViewById(R.id.extend_menu);
        voiceRecorderView = (VoiceRecorderView) view.findViewById(R.id.voice_record_view);
        chatPrimaryMenu = (ChatPrimaryMenu) view.findViewById(R.id.chat_primary_menu);
        chatPrimaryMenu.setChatPrimaryMenuListener(primaryMenuListener);
        chatPrimaryMenu.getImojiButton().setOnClickListener(this);
        chatPrimaryMenu.getExtendedButton().setOnClickListener(this);

        EmojiOptions options = new EmojiOptions();
        options.gifEnabled = true;
        options.name = "-1";
        emojiMenu.init(getChildFragmentManager(), options, new EmojiClickListener() {
            @Override
            public void onEmojiClick(Emojicon emoji) {
                // emoji of type 1 and 2 are sent at once as their own message, others go into
                // the text
                if ("1".equals(emoji.mType) || "2".equals(emoji.mType)) {
                    sendTextMessage(emoji.mEmojiStr, CSEmojiManager.buildResultJson(emoji));
                } else {
                    CSEmojiManager.insertEmojicon(chatPrimaryMenu.getFocusView(), emoji, -1);
                }
            }
        }, null);
        // Menu id 2 opens the gallery; the picked images are sent only when the result is
        // non-empty.
        extendMenu.registerMenu(2, R.drawable.im_share_gangup, getString(R.string.im_extend_menu_gallery),
                new ChatExtenedMenu.MenuClickListener() {
                    @Override
                    public void onMenuClick(int menuId, View v) {
                        PhotoSelectManager.getInstance().selectPhotos(getActivity(),
                                new RxBusResultDisposable<ImageMultipleResultEvent>() {
                                    @Override
                                    protected void onEvent(ImageMultipleResultEvent event) {
                                        if (!Utils.isEmpty(event.getResult())) {
                                            sendImages(event.getResult());
                                        }
                                    }
                                });
                    }
                });
        // Consumes every touch on the root, so touches do not reach views below this fragment.
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    @Override
    protected void init() {
        // The presenter is attached before refreshView, so its callbacks such as bindConversation
        // have a view to update.
        presenter.attachView(this);
        BusProvider.register(this);
        // new messages of this chat are not counted as unread while it is on screen
        presenter.setChatMuted(true);
        // Pending unread messages are cleared before the screen is drawn, and the count beside the
        // back button is fetched last.
        presenter.clearUnread();
        presenter.refreshView();
        presenter.refreshUnreadCount();
    }

    @Override
    public void onDestroyView() {
        // Unsubscribed first, so no bus event reaches views that are about to go; unmuting lets
        // this chat's new messages count as unread again.
        BusProvider.unregister(this);
        presenter.setChatMuted(false);
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The voice player is released only when the fragment itself is destroyed, not when its
        // view is.
        VoicePlayer.release();
        super.onDestroy();
    }

    public void bindConversation(ConversationLeaf conversation, List<KasImMessage> messages) {
        titleView.setText(IMUtils.getDisplayTitle(conversation));
        // System conversations hide the input bar, so they cannot be replied to.
        boolean system = ChatSessionManager.isSystemConversation(conversation.id);
        chatPrimaryMenu.setVisibility(system ? View.GONE : View.VISIBLE);
        // Any open emoji or extend panel is closed when a conversation is bound.
        panel.setVisibility(View.GONE);
        messageAdapter.setMessages(messages);
        messageAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * insertSize older messages went in front of the oldSize shown ones.
     */
    public void onHistoryLoaded(int oldSize, int insertSize) {
        ptrRefresh.refreshComplete();
        // refreshComplete has already run, so an empty page stops the spinner and only shows the
        // "no more data" message.
        if (insertSize == 0) {
            T.show(context, R.string.im_str_nomoredata);
            return;
        }
        // With 15 shown and 15 older loaded, rows 0 to 14 are inserted above and the view keeps
        // its place; it scrolls to the end only when nothing was shown before.
        messageAdapter.notifyItemRangeInserted(0, insertSize);
        if (oldSize == 0) {
            scrollToBottom();
        }
    }

    /**
     * Unread messages of the other conversations, shown beside the back button.
     */
    public void updateUnreadCount(int count) {
        redDot.setNumber(count, R.drawable.im_red_dot_bg_red, AppUtils.dp2px(context, 5.0F));
    }

    public void refreshItem(int position) {
        messageAdapter.notifyItemChanged(position);
    }

    /**
     * Pictures picked in the gallery.
     */
    public void sendImages(List<MediaBean> images) {
        // The panel is closed before sending, and the list scrolls so the new images are visible.
        dismissPanels();
        presenter.sendImages(images);
        scrollToBottom();
    }

    @Subscribe
    public void onMessageEvent(IMMessageEvent event) {
        // Events can arrive after the view is gone; they are ignored then.
        if (isViewDestroyed()) {
            return;
        }
        switch (event.type) {
            case 1:
                Object obj = event.obj;
                // The payload of event 1 is keyed by conversation id, so the screen reacts only
                // when the batch holds this chat; it clears unread first so this chat does not
                // count its own new messages.
                if (obj instanceof Map && ((Map<?, ?>) obj).containsKey(presenter.targetId)) {
                    presenter.clearUnread();
                    messageAdapter.notifyDataSetChanged();
                    scrollToBottom();
                }
                break;
            case 3:
            case 4:
            // Conversation reloads and row changes redraw the whole list.
            case 6:
                messageAdapter.notifyDataSetChanged();
                break;
            case 7:
                presenter.refreshUnreadCount();
                break;
            case 100:
            case 101:
                // Copy and report events are handled only when they carry a TextView and the
                // sender uid.
                if (event instanceof IMCopyReportEvent && event.data instanceof TextView) {
                    showCopyDialog((IMCopyReportEvent) event);
                }
                break;
            default:
                break;
        }
    }

    private void showCopyDialog(IMCopyReportEvent event) {
        final TextView textView = (TextView) event.data;
        final String uid = event.content;
        // Your own text can only be copied; a message from anyone else also offers report, which
        // opens a page with its text and the sender uid.
        if (uid != null && uid.equals(ChatSessionManager.getInstance().getSelfContact().mId)) {
            WordsCopyDialog.showCopyDialog(textView, getChildFragmentManager(), textView.getBackground(), null);
        } else {
            WordsCopyDialog.showCopyDialogWithReport(textView, getChildFragmentManager(), textView.getBackground(), null,
                    new WordsCopyDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick() {
                            IMActivities.openPage(getActivity(), textView.getText().toString(), uid);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            IMEvent event = new IMEvent();
            // page stays -1, so this action closes the top page, which is this chat.
            event.action = 2;
            BusProvider.post(event);
        } else if (id == R.id.iv_settings) {
            IMConversationSettingDialog.newInstance(presenter.messageFilter, presenter.targetId,
                    IMUtils.getDisplayTitle(presenter.getConversation()))
                    .show(getChildFragmentManager(), "conversationSettingsDialog");
        } else if (v == chatPrimaryMenu.getImojiButton()) {
            togglePanel(emojiMenu, extendMenu);
        } else if (v == chatPrimaryMenu.getExtendedButton()) {
            togglePanel(extendMenu, emojiMenu);
        }
    }

    private void togglePanel(View show, View hide) {
        // Counts as open only when the panel is shown and the requested menu is the visible one;
        // pressing emoji while extend is open switches menus instead of closing.
        boolean open = panel.getVisibility() == View.VISIBLE && show.getVisibility() == View.VISIBLE;
        if (open) {
            panel.setVisibility(View.GONE);
            chatPrimaryMenu.setModeEmoji(ChatPrimaryMenu.EMOJI_EMOJI);
            return;
        }
        // The keyboard is hidden before the panel is shown, so the two do not take the screen at
        // once.
        KeyboardUtil.hideKeyboard(chatPrimaryMenu.getFocusView());
        panel.setVisibility(View.VISIBLE);
        show.setVisibility(View.VISIBLE);
        hide.setVisibility(View.GONE);
        // While the emoji menu is open the button shows the keyboard mode, so the next press
        // closes it.
        chatPrimaryMenu.setModeEmoji(show == emojiMenu ? ChatPrimaryMenu.EMOJI_KEYBOARD : ChatPrimaryMenu.EMOJI_EMOJI);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when it closed a panel; otherwise it is left to the caller.
        return keyCode == KeyEvent.KEYCODE_BACK && dismissPanels();
    }

    /**
     * A touch above the input bar closes the open panel.
     */
    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        int[] location = new int[2];
        chatPrimaryMenu.getLocationInWindow(location);
        // Only touches whose raw Y lies above the input bar's top edge can close the panel;
        // touches on the bar or below pass on.
        return event.getRawY() < location[1] && dismissPanels();
    }

    /**
     * Returns whether a panel was closed. The null check covers calls made before createView has
     * found the panel.
     */
    private boolean dismissPanels() {
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
            chatPrimaryMenu.setModeEmoji(ChatPrimaryMenu.EMOJI_EMOJI);
            return true;
        }
        return false;
    }

    private void scrollToBottom() {
        int count = messageAdapter.getItemCount();
        // Skipped when the list is empty, since position -1 does not exist.
        if (count > 0) {
            messageList.scrollToPosition(count - 1);
        }
    }

    /**
     * Empty text is not sent.
     */
    private void sendTextMessage(String text, String emojiJson) {
        // Null, empty and whitespace-only text is dropped before the panel is touched.
        if (Utils.isEmpty(text) || text.trim().isEmpty()) {
            return;
        }
        dismissPanels();
        presenter.sendTextMessage(text, emojiJson);
    }

    /**
     * Set when the fragment is constructed, so it exists before createView passes it to
     * chatPrimaryMenu.
     */
    private final ChatPrimaryMenu.ChatPrimaryMenuListener primaryMenuListener = new ChatPrimaryMenu.ChatPrimaryMenuListener() {
        @Override
        public void onVoiceModeSelected() {
            panel.setVisibility(View.GONE);
            // Voice mode closes both the panel and the keyboard, leaving room for the record
            // button.
            KeyboardUtil.hideKeyboard(chatPrimaryMenu.getFocusView());
        }

        @Override
        public void onKeyboardModeSelected() {
            panel.setVisibility(View.GONE);
        }

        @Override
        public void onSendText(String content) {
            sendTextMessage(content, null);
        }

        @Override
        public void onMentionTrigger(CharSequence s, int location, int x) {
        }

        @Override
        public boolean onVoiceTouch(View view, MotionEvent event) {
            // The recorder handles the press-and-hold gesture and returns whether it consumed the
            // touch.
            return voiceRecorderView.onPressToSpeakBtnTouch(view, event, new VoiceRecorderView.VoiceRecorderCallback() {
                @Override
                public void onRecordFinished(String filePath, int length) {
                    // A recording that finishes after the view is gone, or that has no file, is
                    // not sent.
                    if (!isViewDestroyed() && !Utils.isEmpty(filePath)) {
                        presenter.sendVoice(filePath, length);
                    }
                }
            });
        }
    };
}
