/*
 * Shows one group of IM conversations as a swipeable list and reports the IM connection state in a
 * banner above it. The "conversationGroup" argument, "all" when absent, picks both the header
 * style and the presenter's list. The adapter renders that same list object, so any change to it
 * needs refreshList or notifyDataSetChanged. Taps and the settings and back buttons post IMEvent
 * objects on BusProvider, while incoming IMMessageEvent and IMErrorEvent refresh the rows or the
 * banner. onCreate must run before createView because it builds the presenter, which createView
 * attaches before registering on the bus; onDestroyView undoes both.
 */
package tv.miroro.athena.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.span.SimpleDraweeSpanTextView;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMErrorEvent;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.im.AbstractConversation;
import tv.miroro.athena.model.im.ConversationComposite;
import tv.miroro.athena.model.im.ConversationLeaf;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.athena.ui.dialog.IMConversationSettingDialog;
import tv.miroro.athena.ui.dialog.IMWarningDialog;
import tv.miroro.athena.utils.IMUtils;
import tv.miroro.athena.widget.RedDot;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.hermes.CSEmojiManager;
import tv.miroro.zues.eventbus.BusProvider;
import tv.miroro.zues.toolkit.richtext.RichText;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;
import tv.miroro.zues.widget.spanny.Spanny;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

/**
 * 会话列表fragment
 *
 */
public class IMConversationListFragment extends IMBaseFragment implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private ImageView settingsButton;
    private SwipeMenuRecyclerView swipeRecyclerView;
    private ConversationAdapter conversationAdapter;

    private LinearLayout netStatusLayout;
    private ImageView netErrorIcon;
    private ImageView netLoadingIcon;
    private TextView netDescView;

    /**
     * Group key read in onCreate. "all" and "stranger" get their own header and settings
     * behaviour; the presenter also uses it to fetch the list.
     */
    private String conversationGroup;
    /**
     * Built lazily the first time the "connecting" state is shown, then reused for every later
     * connecting state.
     */
    private RotateAnimation loadingAnimation;

    /**
     * Static, so it is set by the first instance's onCreate (while still 0) and shared by every
     * later instance.
     */
    private static int menuWidth;//删除按钮宽度
    private static int wideMenuWidth;//加宽后的宽度

    /**
     * Owns the conversation list that the adapter and both click listeners index into, and runs
     * the unfollow and blacklist requests.
     */
    private IMConversationListPresenter presenter;

    private int menuTextColor;//菜单文字颜色

    /**
     * Menus are built per view type: type 4 gets blacklist then delete, type 3 gets unfollow
     * (wider) then delete, type 2 gets delete only. The order fixes each item's menu index, which
     * swipeMenuItemClickListener relies on.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // The adapter gives system rows 1, followed users' rows 3 and strangers' rows 4.
            if (viewType != 2 && viewType != 3 && viewType != 4) {//其余类型无菜单
                return;
            }

            if (viewType == 4) {
                {//拉黑
                    SwipeMenuItem mAreafiveItem = new SwipeMenuItem(context)
                            .setBackground(R.drawable.im_swipe_menu_bg_gray)
                            .setText(context.getString(R.string.im_swipe_menu_blacklist))
                            .setTextSize(16)
                            .setTextColor(menuTextColor)
                            .setWidth(menuWidth)
                            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    rightMenu.addMenuItem(mAreafiveItem);

                }
            } else if (viewType == 3) {
                {//取关
                    SwipeMenuItem mAreafiveItem = new SwipeMenuItem(context)
                            .setBackground(R.drawable.im_swipe_menu_bg_gray)
                            .setText(context.getString(R.string.im_swipe_menu_unfollow))
                            .setTextSize(16)
                            .setTextColor(menuTextColor)
                            .setWidth(wideMenuWidth)
                            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    rightMenu.addMenuItem(mAreafiveItem);
                }
            }

            {
                // 添加删除按钮
                SwipeMenuItem mAreafiveItem = new SwipeMenuItem(context)
                        .setBackground(R.drawable.im_swipe_menu_bg_red)
                        .setText(context.getString(R.string.im_swipe_menu_delete))
                        .setTextSize(16)
                        .setTextColor(menuTextColor)
                        .setWidth(menuWidth)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                // Delete is always added last, so it sits at index 1 after an extra item or at
                // index 0 when it is the only one.
                rightMenu.addMenuItem(mAreafiveItem);
            }

        }
    };
    /**
     * Maps a tapped menu item back to an action using the row's view type and the item's index.
     * For example, a type 3 row with index 0 opens the unfollow dialog and index 1 destroys the
     * conversation.
     */
    private SwipeMenuItemClickListener swipeMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            int position = menuBridge.getAdapterPosition();
            List<AbstractConversation> conversations = presenter.conversations;
            // The adapter position can be stale or -1 once the list has changed under an open
            // menu, so out-of-range taps are ignored.
            if (position < 0 || position >= conversations.size()) {
                return;
            }
            AbstractConversation conversation = conversations.get(position);
            // The type is recomputed from the adapter rather than read from the menu, so it
            // matches the rules used when the menu was built.
            int type = conversationAdapter.getItemViewType(position);
            // Closes the menu before acting, so the row is not left open while a dialog is up or
            // after the row is removed.
            swipeRecyclerView.smoothCloseMenu();
            // Type 2 rows only have a delete item, so the menu index is not checked here.
            if (type == 2) {//删除
                conversation.destroy();
            } else if (type == 3) {//取关和删除
                int menuPosition = menuBridge.getPosition();
                if (menuPosition == 0) {//取关
                    showUnsubscribeDialog(conversation);
                } else if (menuPosition == 1) {//删除
                    conversation.destroy();
                }

            } else if (type == 4) {//拉黑和删除
                int menuPosition = menuBridge.getPosition();
                if (menuPosition == 0) {//拉黑
                    showBlacklistDialog(conversation);

                } else if (menuPosition == 1) {//删除
                    conversation.destroy();
                }
            }
        }
    };

    /**
     * Stores the group in arguments, where onCreate reads it back, so the value survives fragment
     * re-creation.
     */
    public static IMConversationListFragment newInstance(String conversationGroup) {
        IMConversationListFragment fragment = new IMConversationListFragment();
        Bundle args = new Bundle();
        args.putString("conversationGroup", conversationGroup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to "all" when the key is missing, which selects the top-level header and
        // settings page.
        conversationGroup = getArguments().getString("conversationGroup", "all");
        presenter = new IMConversationListPresenter(conversationGroup);

        // Only the first onCreate computes the widths (62 and 92 passed to AppUtils.dp2px); later
        // instances reuse the static values.
        if (menuWidth == 0) {
            menuWidth = (AppUtils.dp2px(context, 62.0F));
        }
        if (wideMenuWidth == 0) {
            wideMenuWidth = (AppUtils.dp2px(context, 92.0F));
        }
        menuTextColor = ContextCompat.getColor(context, R.color.im_white);
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.im_fragment_conversation, container, false);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        titleView = (TextView) view.findViewById(R.id.tv_tittle_name);
        settingsButton = (ImageView) view.findViewById(R.id.iv_settings_entrance);

        swipeRecyclerView = (SwipeMenuRecyclerView) view.findViewById(R.id.recycler_view);
        swipeRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter keeps a reference to the presenter's list, not a copy, so list changes show
        // up only after a notify call.
        conversationAdapter = new ConversationAdapter(presenter.conversations);
        swipeRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        swipeRecyclerView.setSwipeMenuItemClickListener(swipeMenuItemClickListener);

        // A row tap turns into a navigation IMEvent; some subscriber elsewhere on the bus switches
        // the page.
        swipeRecyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Same stale-position guard as the swipe menu listener.
                if (position < 0 || position >=
                        presenter.conversations.size()) {
                    return;
                }

                AbstractConversation conversation = presenter.conversations.get(position);
                // A leaf opens a chat (page 2) and passes its own group. A composite opens a
                // nested list (page 1), using the composite's id as the group.
                if (conversation instanceof ConversationLeaf) {//打开会话
                    IMEvent IMEvent = new IMEvent();
                    IMEvent.page = 2;
                    IMEvent.data = conversationGroup;
                    IMEvent.id = conversation.id;
                    BusProvider.post(IMEvent);
                } else if (conversation instanceof ConversationComposite) {
                    IMEvent IMEvent = new IMEvent();
                    IMEvent.page = 1;
                    IMEvent.id = conversation.id;
                    BusProvider.post(IMEvent);
                }
            }
        });
        swipeRecyclerView.setAdapter(conversationAdapter);

        settingsButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        netStatusLayout = (LinearLayout) view.findViewById(R.id.ll_im_net);
        netErrorIcon = (ImageView) view.findViewById(R.id.iv_net_error);
        netLoadingIcon = (ImageView) view.findViewById(R.id.iv_net_connectting);
        netDescView = (TextView) view.findViewById(R.id.tv_net_desc);

        // Attaching and registering happen last, after all views are found, because bus events and
        // presenter callbacks immediately touch the list and banner fields.
        presenter.attachView(this);
        BusProvider.register(this);
        return view;
    }

    @Override
    protected void updateHeader() {
        // Groups other than "all" and "stranger" keep the layout's default header.
        if ("all".equals(conversationGroup)) {
            backButton.setVisibility(View.GONE);
            titleView.setText(R.string.im_conversation_all_title);
            settingsButton.setVisibility(View.VISIBLE);
            settingsButton.setImageResource(R.drawable.im_settings_entrance);
        } else if ("stranger".equals(conversationGroup)) {
            backButton.setVisibility(View.VISIBLE);
            titleView.setText(R.string.im_conversation_stranger_title);
            settingsButton.setVisibility(View.VISIBLE);
            settingsButton.setImageResource(R.drawable.im_more_operation);
        }
        // Reads the stored error so the banner shows the current connection state each time the
        // header is refreshed, not only when an error event arrives.
        handleImError(ChatManager.getErrorEvent());
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view fields go stale; the handlers also check isViewDestroyed for
        // events already on their way.
        BusProvider.unregister(this);
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // In "all" the settings icon posts page 3; in any other group it opens the settings dialog
        // for that group, with "all" as the first argument.
        if (resId == R.id.iv_settings_entrance) {
            if ("all".equals(conversationGroup)) {
                IMEvent IMEvent = new IMEvent();
                IMEvent.page = 3;
                BusProvider.post(IMEvent);
            } else {
                IMConversationSettingDialog dialog =
                        IMConversationSettingDialog.newInstance("all", conversationGroup,
                                context.getString(R.string.im_conversation_stranger_title));
                dialog.show(getChildFragmentManager(), "conversationSettingsDialog");
            }

        } else if (resId == R.id.iv_back) {
            // Back carries action 2 and no page, so the subscriber treats it as a navigation step
            // back.
            IMEvent IMEvent = new IMEvent();
            IMEvent.action = 2;
            BusProvider.post(IMEvent);
        }
    }

    @Subscribe
    public void onMessageEvent(IMMessageEvent event) {
        // The handlers write to views and the adapter, so events that arrive after the view is
        // gone are dropped.
        if (isViewDestroyed()) {
            return;
        }

        // Types 1, 6 and 3 only need the rows redrawn from the shared list; type 203 re-reads the
        // stored error instead of using the event.
        if (event.type == 1
                || event.type == 6
                || event.type == 3) {
            conversationAdapter.notifyDataSetChanged();
        } else if (event.type == 203) {
            IMErrorEvent errorEvent = ChatManager.getErrorEvent();
            handleImError(errorEvent);
        }
    }

    @Subscribe
    public void onImErrorEvent(IMErrorEvent event) {
        if (isViewDestroyed()) {
            return;
        }

        handleImError(event);
    }

    /**
     * Static so it keeps no reference to the fragment; it only reads the list it was given.
     */
    private static class ConversationAdapter extends RecyclerView.Adapter {

        private final List<AbstractConversation> conversations;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        ConversationAdapter(List<AbstractConversation> conversations) {
            this.conversations = conversations;
        }

        @Override
        public int getItemViewType(int position) {
            AbstractConversation conversation = conversations.get(position);
            // The system check comes first, so a system conversation gets type 1 and no swipe menu
            // even when its parentId is "all" or "stranger".
            if (ChatSessionManager.isSystemConversation(conversation.id)) {
                return 1;
            }
            if ("all".equals(conversation.parentId)) {
                return 3;
            }
            // Any other parentId falls through to type 2, which only gets the delete item.
            return "stranger".equals(conversation.parentId) ? 4 : 2;
        }

        public ViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_item_conversation, parent,
                    false);
            return new ViewHolder(view);
        }

        public void bindHolder(ViewHolder holder, int position) {
            AbstractConversation conversation = conversations.get(position);
            holder.bind(conversation);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty instead of throwing.
            return conversations == null ? 0 : conversations.size();
        }
    }

    /**
     * Caches one row's views and redraws them from an AbstractConversation on each bind.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        private FrescoThumbnailView avatarView;
        private TextView titleView;
        private SimpleDraweeSpanTextView contentView;
        private TextView timeView;
        private RedDot redDotView;
        private int avatarSize;

        ViewHolder(View itemView) {
            super(itemView);

            avatarView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_image);
            titleView = (TextView) itemView.findViewById(R.id.tv_top);
            contentView = (SimpleDraweeSpanTextView) itemView.findViewById(R.id.tv_bottom);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            redDotView = (RedDot) itemView.findViewById(R.id.tv_notify);

            Context context = itemView.getContext();
            // Not the avatar size: this value is only passed to redDotView.setNumber as its last
            // argument.
            avatarSize = (AppUtils.dp2px(context, 5.0F));
            redDotView.init(ContextCompat.getColor(context, R.color.im_white), 11,
                    AppUtils.dp2px(context, 16.0F));
        }

        void bind(AbstractConversation conversation) {
            // status 2 is offline, as in IMShareFragment; an offline peer is drawn gray
            boolean offline = ChatSessionManager.getInstance().getOnlineStatus(conversation.id) == 2;

            //头像设置
            Object tagUrl = avatarView.getTag(R.id.zues_fresco_url_tag);
            Object tagGray = avatarView.getTag(R.id.zues_fresco_gray_tag);

            // Both tags must exist with the right types before comparing; a freshly inflated view
            // has neither, so it always loads.
            boolean isSameUrlTag = tagUrl instanceof String && tagGray instanceof Boolean;
            isSameUrlTag = isSameUrlTag && ((String) tagUrl).equals(conversation.title) && (boolean) tagGray == offline;

            // Skips reloading the avatar when the recycled view already shows the same title value
            // with the same gray state; changing either one forces a reload and re-tags the view.
            if (!isSameUrlTag) {
                avatarView.setGray(offline);
                avatarView.loadView(conversation.title, IMUtils.getConversationIconRes(conversation),
                        Resize.avatar.size, Resize.avatar.size);
                avatarView.setTag(R.id.zues_fresco_url_tag, conversation.title);
                avatarView.setTag(R.id.zues_fresco_gray_tag, offline);
            }

            // 标题
            titleView.setText(IMUtils.getDisplayTitle(conversation));

            // 消息预览
            String lastMessageText = IMUtils.getLastMessageText(conversation);
            // A preview that parses to no items, or to one item of mType -1, goes through the
            // emoji spannable; anything else is built as rich text spans.
            ArrayList<RichText> textList = RichTextHelper.parseRichText(lastMessageText);
            Context context = contentView.getContext();
            // Both preview paths use 7sp converted to pixels as the size argument.
            int size = ((int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7.0F, context));
            if (Utils.isEmpty(textList)
                    || (textList.size() == 1 && textList.get(0).mType == -1)) {
                contentView.setText(CSEmojiManager.getInstance().buildSpannable(context, lastMessageText, size, null));
            } else {
                Spanny spanny = new Spanny();
                RichTextHelper.buildSpanny(context, spanny, textList, size,
                        ContextCompat.getColor(context, R.color.im_kas_littlegray), contentView);
                contentView.setDraweeSpanStringBuilder(spanny);
            }
            // 时间
            timeView.setText(IMUtils.formatMessageTime(conversation.getLastTime()));
            // 未读消息数
            int resId = R.drawable.im_red_dot_bg_red;
            // foldState 1 switches the unread badge background from red to blue; every other value
            // keeps red.
            if (1 == conversation.foldState) {
                resId = R.drawable.im_red_dot_bg_blue;
            }
            redDotView.setNumber(conversation.unreadCount, resId, avatarSize);
        }
    }

    /**
     * 展示取关对话框
     */
    private void showUnsubscribeDialog(final AbstractConversation conversation) {
        SweetAlertDialog dialog = new SweetAlertDialog(context)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                presenter.unsubscribe(conversation);
            }
        })
                .setTitleText(context.getString(R.string.im_unsubscribe_hint_title))
                .setCancelText(context.getString(R.string.im_cancel))
                .setConfirmText(context.getString(R.string.im_confirm))
                .setContentText((CharSequence) context.getString(R.string.im_unsubscribe_content));
        // Runs on both cancel and confirm, so the swipe menu closes however the dialog ends.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                swipeRecyclerView.smoothCloseMenu();
            }
        });
        dialog.show();
    }

    /**
     * Called by the presenter after it changes the shared list, because the adapter has no other
     * way to learn of the change.
     */
    public void refreshList(){
        conversationAdapter.notifyDataSetChanged();
    }

    /**
     * 展示拉入黑名单对话框
     */
    private void showBlacklistDialog(final AbstractConversation conversation) {
        SweetAlertDialog dialog = new SweetAlertDialog(context).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                // The request runs after the dialog starts closing; its result comes back through
                // showAddBlacklistSuccess or showError.
                presenter.addToBlacklist(conversation);
            }
        }).setTitleText(context.getString(R.string.im_unsubscribe_hint_title))
                .setCancelText(context.getString(R.string.im_cancel))
                .setConfirmText(context.getString(R.string.im_swipe_menu_blacklist))
                .setContentText((CharSequence) context.getString(R.string.im_addtoblacklist_content));
        // As with the unfollow dialog, any dismissal closes the swipe menu.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                swipeRecyclerView.smoothCloseMenu();
            }
        });
        dialog.show();
    }

    public void showAddBlacklistSuccess(String name) {
        String string = context.getString(R.string.im_add_to_blacklist_success, name);
        T.show(context, string);
    }

    /**
     * IM连接错误状态更新
     */
    private void handleImError(IMErrorEvent event) {
        // A missing network wins over any IM error code and shows banner state 3.
        if (!AppUtils.isNetworkAvailable()) {
            updateNetState(3, null);
            return;
        }

        // No stored error, or code 1, hides the banner.
        if (event == null || event.code == 1) {
            updateNetState(1, null);
        } else if (event.code == 5) {
            showLogoutDialog(event.message);
        } else {
            // Other error codes are passed straight through as banner states. For example, code 4
            // with an empty message shows the default IM-failure text, and an unknown code such as
            // 7 falls to default and hides the banner.
            updateNetState(event.code, event.message);
        }
    }

    /**
     * 更新网络状态
     */
    private void updateNetState(int state, String message) {
        switch (state) {
            case 2://连接中
                netStatusLayout.setVisibility(View.VISIBLE);
                netErrorIcon.setVisibility(View.GONE);
                netLoadingIcon.setVisibility(View.VISIBLE);
                // Rotates a full turn about the icon's centre every 500 ms, repeating forever,
                // until a state that clears it.
                if (loadingAnimation == null) {
                    loadingAnimation = new RotateAnimation(0f, 360f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    loadingAnimation.setRepeatCount(Animation.INFINITE);
                    LinearInterpolator linearInterpolator = new LinearInterpolator();
                    loadingAnimation.setInterpolator(linearInterpolator);
                    loadingAnimation.setDuration(500);
                }
                netDescView.setText(R.string.im_net_error_connecting);
                netLoadingIcon.startAnimation(loadingAnimation);
                break;
            case 3://网络环境异常
                netStatusLayout.setVisibility(View.VISIBLE);
                netErrorIcon.setVisibility(View.VISIBLE);
                netLoadingIcon.setVisibility(View.GONE);
                // Each non-loading state clears the spinner so it does not keep running behind a
                // hidden icon.
                if (netLoadingIcon.getAnimation() != null) {
                    netLoadingIcon.clearAnimation();
                }
                netDescView.setText(R.string.im_net_error_net_failture);

                break;
            case 4://IM连接失败
                netStatusLayout.setVisibility(View.VISIBLE);
                netErrorIcon.setVisibility(View.VISIBLE);
                netLoadingIcon.setVisibility(View.GONE);
                if (netLoadingIcon.getAnimation() != null) {
                    netLoadingIcon.clearAnimation();
                }
                if (Utils.isEmpty(message)) {
                    message = context.getString(R.string.im_net_error_im_failture);
                }
                netDescView.setText(message);
                break;
            // State 6 shows the banner only when there is text. With an empty message it hides the
            // banner, the same as state 1.
            case 6://有提示文字时展示
                if (Utils.isEmpty(message)) {
                    netStatusLayout.setVisibility(View.GONE);
                    if (netLoadingIcon.getAnimation() != null) {
                        netLoadingIcon.clearAnimation();
                    }
                } else {
                    netStatusLayout.setVisibility(View.VISIBLE);
                    netErrorIcon.setVisibility(View.VISIBLE);
                    netLoadingIcon.setVisibility(View.GONE);
                    if (netLoadingIcon.getAnimation() != null) {
                        netLoadingIcon.clearAnimation();
                    }
                    netDescView.setText(message);
                }
                break;
            case 1:
            default:
                netStatusLayout.setVisibility(View.GONE);
                if (netLoadingIcon.getAnimation() != null) {
                    netLoadingIcon.clearAnimation();
                }
                break;
        }
    }

    /**
     * 展示登出对话框
     *
     * @param content 内容
     */
    private void showLogoutDialog(String content) {
        // Uses a default logout text when the error carries none.
        if (Utils.isEmpty(content)) {
            content = context.getString(R.string.im_net_error_logout);
        }
        final IMWarningDialog dialog = IMWarningDialog.newInstance(content);
        dialog.setConfirmListener(new IMWarningDialog.ConfirmListener() {
            @Override
            public void onConfirm(View view) {
                // Clears the stored error after relogin so that later updateHeader or 203 events
                // do not reopen this dialog.
                ChatManager.getBridge().relogin(context);
                ChatManager.getInstance().setErrorEvent(null);
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), "imerror");
    }

}
