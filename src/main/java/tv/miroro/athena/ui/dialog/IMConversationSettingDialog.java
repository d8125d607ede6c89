/*
 * Shows a bottom-anchored action sheet for one conversation, listing the actions an
 * IMConversationSettingPresenter puts in its items list and running the one that is tapped. The
 * presenter is built in onCreate from the group and id arguments, attached in initView, asked to
 * loadSettings in onViewCreated and detached in onDestroyView. It reports back through refreshList
 * and the three result callbacks. The unsubscribe, blacklist and clear-history actions first ask
 * for confirmation in a SweetAlertDialog, and a successful result shows a toast and closes the
 * sheet.
 */
package tv.miroro.athena.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.json.JSONObject;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.athena.utils.IMActivities;
import tv.miroro.athena.utils.IMUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentLinearLayoutManager;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

public class IMConversationSettingDialog extends IMBaseDialog {
    private TextView cancelView;
    /**
     * Owns the item list the adapter shows and performs every action; the adapter and its
     * callbacks read presenter.items directly.
     */
    private IMConversationSettingPresenter presenter;
    private CommonRecyclerViewAdapter<Item> adapter;
    private String conversationId;
    /**
     * Display name from the arguments, used for the header and inside toast and confirmation
     * strings.
     */
    private String conversationName;

    /**
     * Packs the conversation group, id and display name into the arguments that onCreate reads
     * back.
     */
    public static IMConversationSettingDialog newInstance(String conversationGroup, String cid, String name) {
        IMConversationSettingDialog dialog = new IMConversationSettingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("conversationGroup", conversationGroup);
        bundle.putString("cid", cid);
        bundle.putString("name", name);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Anchors the window to the bottom edge at full width and gives it the sheet's slide
            // animation. All of this is skipped when the dialog has no window.
            windowParams.gravity = Gravity.BOTTOM;
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;

            window.setAttributes(windowParams);
            window.setWindowAnimations(R.style.im_share_alert_dialog_animation);

        }

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String conversationGroup = bundle.getString("conversationGroup");
        this.conversationId = bundle.getString("cid");
        this.conversationName = bundle.getString("name");
        // The presenter is created here, before initView, so the adapter built there can bind to
        // its items.
        presenter = new IMConversationSettingPresenter(conversationGroup, conversationId);
    }

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.im_dialog_conversation_settings, container, false);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context));
        adapter = new CommonRecyclerViewAdapter<Item>(presenter.items, R.layout.im_contact_dialog_item, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions outside the current list are ignored, so a stale click cannot index
                // past the end.
                if (position < 0 || position >= presenter.items.size()) {
                    return;
                }
                Item item = presenter.items.get(position);
                handleItemClick(item);
            }
        }) {
            @Override
            public void bindItem(CommonRecyclerViewAdapter.ViewHolder holder, Item item) {
                holder.setImage(R.id.iv_image, item.iconResId).setText(R.id.tv_text, item.titleResId);
                // indexOf finds the item's own row because Item does not override equals. The last
                // row drops its spacer and uses the last-item background; with three items, only
                // index 2 does.
                if (presenter.items.indexOf(item) == presenter.items.size() - 1) {
                    holder.setVisible(false, R.id.space_01);
                    holder.getView(R.id.rl_detail).setBackgroundResource(R.drawable.im_btn_dialog_last_item_bg);
                } else {
                    holder.setVisible(true, R.id.space_01);
                    holder.getView(R.id.rl_detail).setBackgroundResource(R.drawable.im_btn_dialog_item_bg);
                }
            }
        };
        recyclerView.setAdapter(adapter);

        TextView title = (TextView) v.findViewById(R.id.tv_name);
        title.setText(conversationName);

        this.cancelView = (TextView) v.findViewById(R.id.tv_cancel);
        // Cancel closes the sheet without running any action. dismissAllowingStateLoss avoids an
        // exception when the activity state has already been saved.
        this.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // Attached before onViewCreated calls loadSettings, so results from that load have a view
        // to report to.
        presenter.attachView(this);

        return v;
    }

    @Override
    public void onViewCreated(View view) {
        presenter.loadSettings();
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Forces the window to the full screen width in pixels while keeping whatever height its
        // attributes already hold.
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    @Override
    public void onDestroyView() {
        // Pairs with attachView in initView, so the presenter stops calling back into views that
        // no longer exist.
        presenter.detachView();
        super.onDestroyView();
    }

    /**
     * Called by the presenter after it changes items; the adapter reads that same list, so a
     * redraw is enough to show the changes.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * On success a toast names the conversation and the sheet closes. On failure
     * IMUtils.handleError is tried first; when it returns true, nothing more is shown. Otherwise
     * the server message is shown, or a default naming the conversation when that message is
     * empty.
     */
    public void onBlacklistResult(boolean succ, int error, String msg) {
        if (succ) {
            T.show(context, context.getString(R.string.im_add_to_blacklist_success, conversationName));
            dismissAllowingStateLoss();
        } else {
            if (IMUtils.handleError(context, error, null)) {
                return;
            }
            String result = msg;
            if (Utils.isEmpty(result)) {
                result = context.getString(R.string.im_add_to_blacklist_failture, conversationName);
            }
            T.show(context, result);
        }
    }

    /**
     * subscribe tells which way the toggle went and picks the success text. Failures follow the
     * same order as onBlacklistResult, with a generic subscribe-failure text as the default.
     */
    public void onSubscribeResult(boolean subscribe, boolean succ, int error, String msg) {
        if (succ) {
            if (subscribe) {
                T.showRes(context, R.string.im_subscribe_success);
            } else {
                T.showRes(context, R.string.im_unsubscribe_success);
            }
            dismissAllowingStateLoss();
        } else {
            if (IMUtils.handleError(context, error, null)) {
                return;
            }
            String result = msg;
            if (Utils.isEmpty(result)) {
                result = context.getString(R.string.im_subscribe_failed);
            }
            T.show(context, result);
        }
    }

    /**
     * Same pattern for the do-not-disturb toggle; an empty failure message also falls back to the
     * subscribe-failure text.
     */
    public void onDisturbResult(boolean subscribe, boolean succ, int error, String msg) {
        if (succ) {
            if (subscribe) {
                T.showRes(context, R.string.im_disturb_success);
            } else {
                T.showRes(context, R.string.im_undisturb_success);
            }
            dismissAllowingStateLoss();
        } else {
            if (IMUtils.handleError(context, error, null)) {
                return;
            }
            String result = msg;
            if (Utils.isEmpty(result)) {
                result = context.getString(R.string.im_subscribe_failed);
            }
            T.show(context, result);
        }
    }

    /**
     * Dispatches on Item.type. Types 0 to 4 each have a branch, and any other value does nothing.
     */
    private void handleItemClick(Item item) {
        switch (item.type) {
            case 0: // open the user's page
                // Marks the source view as 35 in the JSON that is handed to the route opener
                // together with the conversation id.
                JSONObject fromJson = IMUtils.buildJson("_fromView", "35");
                IMActivities.openRouteJson(context, conversationId, fromJson);
                dismissAllowingStateLoss();
                break;
            case 1: // ignore messages
                // Toggles at once, without confirmation, and leaves the sheet open here.
                presenter.toggleMsgIgnore();
                break;
            case 2: // subscribe or unsubscribe
                // Confirmation is asked only when unsubscribing; subscribing toggles straight
                // away.
                if (item.subscribed) {
                    // show dialog
                    new SweetAlertDialog(context)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // Confirm closes the alert and then toggles. Cancel only
                                    // closes the alert and leaves the subscription unchanged.
                                    sweetAlertDialog.dismissWithAnimation();
                                    presenter.toggleSubscribe();
                                }
                            })
                            .setCancelText(context.getString(R.string.im_cancel))
                            .setConfirmText(context.getString(R.string.im_confirm))
                            .setConfirmTextColor("#ff5959")
                            .setContentText((CharSequence) context.getString(R.string.im_contact_unsubscribe_confirm, conversationName))
                            .show();
                } else {
                    presenter.toggleSubscribe();
                }
                break;
            case 3: // add to blacklist
                // Blacklisting always asks first, with the conversation name in the prompt; only
                // confirm calls pullIntoBlacklist.
                new SweetAlertDialog(context)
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
                                presenter.pullIntoBlacklist();
                            }
                        })
                        .setCancelText(context.getString(R.string.im_cancel))
                        .setConfirmText(context.getString(R.string.im_confirm))
                        .setConfirmTextColor("#ff5959")
                        .setContentText((CharSequence) context.getString(R.string.im_add_to_blacklist_confirm, conversationName))
                        .show();
                break;
            case 4: // clear the history messages
                // Clearing history also asks first; only confirm calls deleteConversation.
                new SweetAlertDialog(context)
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
                                presenter.deleteConversation();
                            }
                        })
                        .setCancelText(context.getString(R.string.im_cancel))
                        .setConfirmText(context.getString(R.string.im_confirm))
                        .setConfirmTextColor("#ff5959")
                        .setContentText((CharSequence) context.getString(R.string.im_clear_history_messages_hint))
                        .show();
                break;
        }
    }

    /**
     * One row of the sheet. type selects the branch in handleItemClick, subscribed is read only
     * for type 2 to decide on confirmation, and the two resource ids give the row's icon and
     * title.
     */
    public static class Item {
        public int type;
        public boolean subscribed;
        public int iconResId;
        public int titleResId;
    }
}
