/*
 * Shows the mic invitations held by MicInviteController in a one-column list, where the user can
 * join one, open one, or reject them all. The adapter keeps the list object returned when the view
 * is created. Each IMMessageEvent from the bus calls refreshInviteList, which notifies the adapter
 * and re-reads the controller's count to relabel the reject button or close the dialog. The
 * controller's pending count goes up in onCreate and down in onDestroy. While invites remain, the
 * back key asks for confirmation before the activity is left.
 */
package tv.miroro.athena.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import tv.miroro.athena.IMUiCommons;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.toolkit.mic.MicInviteController;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.athena.widget.micinvite.MicTagLayout;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.widget.res.Res;
import tv.miroro.zues.eventbus.BusProvider;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentGridLayoutManager;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

/**
 * 上麦邀请列表
 */
public class MicInviteListDialog extends IMBaseDialog implements View.OnClickListener, ListItemClickListener<KasImMessage> {

    /**
     * Reject-all label whose text tracks the invite count; it is assigned in createContentView
     * before initView's first refresh uses it.
     */
    private TextView rejectInviteView;

    private Adapter adapter;

    /**
     * Paired with the -1 in onDestroy, so the controller counts this dialog as pending for its
     * whole lifetime; the two calls must stay balanced.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MicInviteController.getInstance().addPendingCount(1);
    }

    @Override
    public View createContentView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.im_mic_invite_list_dialog, container, false);
        RecyclerView recyclerView = (RecyclerView)root.findViewById(R.id.recycler_view);
        // screen height minus the vertical margins
        int height = AppUtils.getScreenSize(context).y - AppUtils.dp2px(context, 90.0F) * 2;
        // One column; the height computed above is passed as the third argument, e.g. a 1920 px
        // screen at density 3 gives 1920 - 2 * 270 = 1380 px.
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(context, 1, height));
        // The adapter wraps the controller's invite list, so later refreshes only re-notify and do
        // not rebuild it.
        adapter = new Adapter(MicInviteController.getInstance().getInviteMessages(), this);
        recyclerView.setAdapter(adapter);
        rejectInviteView = (TextView)root.findViewById(R.id.tv_reject_invite);
        rejectInviteView.setOnClickListener(this);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Touching outside does nothing, so the dialog closes only through the reject button,
            // an empty list or the back-key handling.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the key-down of back is handled, so handleBackPressed runs once per
                    // press; other keys fall through to default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        return handleBackPressed();
                    }
                    return false;
                }
            });
        }
        // Registered after the views exist, because events call refreshInviteList, which touches
        // the adapter and the reject label.
        BusProvider.register(this);
        return root;
    }

    @Override
    public void initView(View view) {
        // The first refresh sets the label; if the controller already holds no invites, the dialog
        // is dismissed right away.
        refreshInviteList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing is done in onStart, once the dialog window exists; the base helper receives 300dp
        // and 20dp in pixels.
        setDialogSizeAndMargin(AppUtils.dp2px(context, 300.0F), AppUtils.dp2px(context, 20.0F));
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super stops bus events from refreshing views that are being torn
        // down.
        BusProvider.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        MicInviteController.getInstance().addPendingCount(-1);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_reject_invite) {
            MicInviteController.getInstance().clearInvites();
            dismiss();
        }
    }

    @Override
    public void onItemClick(View view, KasImMessage data) {
        // Both the join button and the whole row report here; the view id tells a join apart from
        // a plain row click.
        if (view.getId() == R.id.tv_join) {
            MicInviteController.getInstance().acceptInvite(data);
        } else {
            MicInviteController.getInstance().onInviteClicked(data);
        }
    }

    @Subscribe
    public void onMessageEvent(IMMessageEvent event) {
        // Events that arrive while isUnavailable reports true are dropped instead of touching
        // views.
        if (isUnavailable()) {
            return;
        }
        refreshInviteList();
    }

    /**
     * Every path returns true, so the back key is always consumed here. With no invites it just
     * closes; otherwise a prompt decides.
     */
    public boolean handleBackPressed() {
        if (MicInviteController.getInstance().getInviteMessages().size() == 0) {
            dismiss();
            return true;
        }
        // The buttons are crossed on purpose: the cancel button carries the "sure" text and leaves
        // (dismissing invites and finishing the activity), while the confirm button carries the
        // "cancel" text and only closes the prompt.
        new SweetAlertDialog(context, 0)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        MicInviteController.getInstance().dismissInvites();
                        getActivity().finish();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setTitleText(context.getString(R.string.im_mic_invite_unhandled_title))
                .setCancelBackground(ContextCompat.getDrawable(context, R.drawable.im_bg_mic_invite_unhandled_cancel))
                .setCancelText(context.getString(R.string.im_mic_invite_unhandled_sure))
                .setConfirmBackground(ContextCompat.getDrawable(context, R.drawable.im_bg_mic_invite_unhandled_sure))
                .setConfirmText(context.getString(R.string.im_mic_invite_unhandled_cancel))
                .setContentText((CharSequence) context.getString(R.string.im_mic_invite_unhandled_content))
                .show();
        return true;
    }

    /**
     * Picks the label from the live count. For example, 0 dismisses the dialog, 1 uses the
     * single-invite text, and 3 formats the ignore-all string with 3.
     */
    private void refreshInviteList() {
        adapter.notifyDataSetChanged();
        int size = MicInviteController.getInstance().getInviteMessages().size();
        if (size == 0) {
            dismiss();
        } else if (size == 1) {
            rejectInviteView.setText(R.string.im_mic_invite_ignored_single);
        } else {
            rejectInviteView.setText(context.getString(R.string.im_mic_invite_ignored_all, size));
        }
    }

    private static class Adapter extends RecyclerView.Adapter<ViewHolder> {

        List<KasImMessage> messages;

        ListItemClickListener<KasImMessage> clickListener;

        public Adapter(List<KasImMessage> messages,
                ListItemClickListener<KasImMessage> clickListener) {
            this.messages = messages;
            this.clickListener = clickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.im_item_mic_invite_list, parent, false);
            return new ViewHolder(view, clickListener);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Every row except the last gets a divider; with 3 messages, positions 0 and 1 show it
            // and position 2 does not.
            holder.bind(messages.get(position), position != messages.size() - 1);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private FrescoThumbnailView avatarView;

        private ImageView genderIcon;

        private TextView nicknameView;

        private TextView hintView;

        private TextView joinButton;

        private MicTagLayout micTagLayout;

        private TextView signatureView;

        private View bottomLine;

        private View topLayout;

        /**
         * Static, so it is shared by all holders: the nickname width is measured once from the
         * first bound row and reused. A value of 0 means not yet measured.
         */
        private static int hintWidth;

        Context context;

        /**
         * Set by bind; it stays null until the first bind, and onClick ignores clicks while it is
         * null.
         */
        KasImMessage message;

        ListItemClickListener<KasImMessage> clickListener;

        public ViewHolder(View itemView, ListItemClickListener<KasImMessage> clickListener) {
            super(itemView);
            context = itemView.getContext();
            avatarView = (FrescoThumbnailView)itemView.findViewById(R.id.iv_image);
            genderIcon = (ImageView)itemView.findViewById(R.id.iv_gender);
            joinButton = (TextView)itemView.findViewById(R.id.tv_join);
            topLayout = itemView.findViewById(R.id.ll_top);
            nicknameView = (TextView)itemView.findViewById(R.id.tv_nickname);
            hintView = (TextView)itemView.findViewById(R.id.tv_hint);
            micTagLayout = (MicTagLayout)itemView.findViewById(R.id.mic_tag);
            signatureView = (TextView)itemView.findViewById(R.id.tv_bottom);
            bottomLine = itemView.findViewById(R.id.bottom_line);

            // Row and join button share one listener; the dialog's onItemClick branches on the
            // clicked view's id.
            joinButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null && message != null) {
                clickListener.onItemClick(view, message);
            }
        }

        void bind(KasImMessage message, boolean showBottomLine) {
            this.message = message;
            // Assumes the sender is a KasImContact and the body a ShareMessageBody; any other
            // message type throws ClassCastException here.
            final KasImContact contact = (KasImContact)(message.mFrom);
            final NavItem item = ((ShareMessageBody)(message.mMessageBody)).mItem;
            avatarView.loadViewIfNecessary(contact.mImage,
                    IMUiCommons.getAvatarPlaceholder(contact.mGender),
                    Resize.avatar.size,
                    Resize.avatar.size);
            int genderResId = Res.getGenderIcon(contact.mGender);
            genderIcon.setImageResource(genderResId);

            // 设置nickname使其不够显示的时候裁剪
            if (hintWidth == 0) {
                // Posting defers the work until after layout, so getMeasuredWidth is real.
                // Example: a 600 px row, 150 px of hint text and 2dp = 6 px give hintWidth 444,
                // and longer names end in an ellipsis.
                topLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        hintWidth= topLayout.getMeasuredWidth() - (int)hintView.getPaint().measureText(context.getString(R.string.im_mic_invite_hint)) - AppUtils.dp2px(context, 2.0F);
                        CharSequence namestr= TextUtils.ellipsize(contact.mName, nicknameView.getPaint(),
                                hintWidth, TextUtils.TruncateAt.END);
                        nicknameView.setText(namestr);
                    }
                });
            } else  {
                // Later binds reuse the cached width and set the name at once.
                CharSequence namestr= TextUtils.ellipsize(contact.mName, nicknameView.getPaint(),
                        hintWidth, TextUtils.TruncateAt.END);
                nicknameView.setText(namestr);
            }


            // Whether there are tags sets the avatar's top margin, 19dp with tags and 30dp
            // without. Both branches set it because holders are recycled.
            boolean nullMicTags = Utils.isEmpty(item.getMicTagList());
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)avatarView.getLayoutParams();
            if (nullMicTags) {
                micTagLayout.setVisibility(View.GONE);
                layoutParams.topMargin = AppUtils.dp2px(context, 30.0F);
                avatarView.setLayoutParams(layoutParams);
            } else {
                micTagLayout.setVisibility(View.VISIBLE);
                micTagLayout.setData(item.getMicTagList());
                layoutParams.topMargin = AppUtils.dp2px(context, 19.0F);
                avatarView.setLayoutParams(layoutParams);
            }

            // The signature row is hidden when empty and filled otherwise, so a recycled holder
            // never keeps the previous row's text.
            boolean nullMicSignature = Utils.isEmpty(item.getMicSignature());
            if (nullMicSignature) {
                signatureView.setVisibility(View.GONE);
            } else {
                signatureView.setVisibility(View.VISIBLE);
                signatureView.setText(item.getMicSignature());
            }

            bottomLine.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);
        }
    }
}
