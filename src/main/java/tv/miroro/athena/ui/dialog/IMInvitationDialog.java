/*
 * Shows every pending share invitation from ChatSessionManager in a list. Each one can be joined,
 * opened, or used to reach the inviter's profile, and a single action refuses all of them. The
 * message list is refilled on open and whenever a type 8 message event arrives on the bus, and the
 * dialog closes on a type 9 event or once no invitations remain. Bus registration runs from
 * content creation to view destruction, and on destruction ChatManager is told to reset the
 * invitation and handle its next message.
 */
package tv.miroro.athena.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.toolkit.http.ImApi;
import tv.miroro.athena.ui.adapter.invite.IMInvitationAdapter;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.athena.utils.IMActivities;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Record;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.nike.CSFeedbackMgr;
import tv.miroro.zues.eventbus.BusProvider;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentGridLayoutManager;

public class IMInvitationDialog extends IMBaseDialog implements View.OnClickListener {
    /**
     * Filled and cleared in place by reloadInvitations; this same list object is handed to the
     * adapter.
     */
    private final List<KasImMessage> messages = new ArrayList<>();
    private IMInvitationAdapter adapter;
    private TextView rejectInviteView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Only the buttons close the dialog; a touch outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_dialog_invitation, container, false);
        rejectInviteView = (TextView) view.findViewById(R.id.tv_reject_invite);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Screen height less twice 90dp; for example, a 1920px screen at density 3 gives 1920 - 2
        // * 270 = 1380.
        int height = AppUtils.getScreenSize(context).y - AppUtils.dp2px(context, 90F) * 2;
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(context, 1, height));
        // A click on the join view handles the invite; a click on any other view in the row goes
        // to the inviter's profile.
        adapter = new IMInvitationAdapter(messages, (itemView, message) -> {
            if (itemView.getId() == R.id.tv_join) {
                handleInviteMessage(message);
            } else {
                openInviterProfile(message);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        rejectInviteView.setOnClickListener(this);

        // Paired with unregister in onDestroyView, so events only arrive while the content view
        // exists.
        BusProvider.register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view) {
        reloadInvitations();
    }

    @Override
    public void onDestroyView() {
        BusProvider.unregister(this);
        // Runs on every teardown, whether the dialog closed by join, reject, event or empty list.
        ChatManager.getInstance().resetInvitation();
        ChatManager.getInstance().handleNextMessage();
        super.onDestroyView();
    }

    @Subscribe
    public void onMessageEvent(IMMessageEvent event) {
        // Guards against events that arrive after the dialog has been torn down.
        if (isDialogDestroyed()) {
            return;
        }

        if (event.type == 8) {
            reloadInvitations();
        } else if (event.type == 9) {
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_reject_invite) {
            CSFeedbackMgr.getInstance().markDot("43");
            // Rejection reads the current messages, so it must run before dismiss starts teardown.
            rejectInvitations();
            dismiss();
        }
    }

    private void reloadInvitations() {
        List<KasImMessage> newMessages = ChatSessionManager.getInstance().getShareMessages();
        messages.clear();
        messages.addAll(newMessages);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Counted from the fresh list: 0 closes the dialog, 1 uses the single-invite text, and for
        // example 3 formats the ignore-all text with 3.
        int count = newMessages.size();
        if (count == 0) {
            dismiss();
        } else if (count == 1) {
            rejectInviteView.setText(R.string.im_mic_invite_ignored_single);
        } else {
            rejectInviteView.setText(context.getString(R.string.im_mic_invite_ignored_all, count));
        }
    }

    private void handleInviteMessage(KasImMessage message) {
        Record recordDelegate = Router.instance().getService(Record.class);
        // Assumes every share message carries a ShareMessageBody; type 501 opens the item, type 6
        // stops any recording and joins the mic room, and other types show the
        // im_str_getnewversion toast.
        NavItem item = ((ShareMessageBody) message.mMessageBody).mItem;
        switch (item.getType()) {
            case 501: {
                openRoom(item);
                break;
            }
            case 6: {
                if (recordDelegate != null) {
                    recordDelegate.stop();
                }

                joinRoom(item);
                break;
            }
            default: {
                T.show(context, R.string.im_str_getnewversion);
                break;
            }
        }
    }

    private void joinRoom(NavItem item) {
        CSFeedbackMgr.getInstance().markDot("44");
        IMActivities.openMicRoom(context, item);
        // Both message queues are cleared after joining, so the invitations shown here are not
        // shown again.
        ChatSessionManager.getInstance().clearPendingMessages();
        ChatSessionManager.getInstance().clearShareMessages();
        dismiss();
    }

    private void openRoom(NavItem item) {
        IMActivities.openNavItem(context, item, null);
        dismiss();
    }

    private void openInviterProfile(KasImMessage message) {
        KasImContact sender = (KasImContact) message.mFrom;
        NavItem item = ((ShareMessageBody) message.mMessageBody).mItem;
        // Only type 6 invites open a profile, and only when a Record service is registered.
        if (item.getType() == 6) {
            Record recordDelegate = Router.instance().getService(Record.class);
            if (recordDelegate != null) {
                recordDelegate.openUserProfile(context, sender.mId);
            }
        }
    }

    private void rejectInvitations() {
        if (Utils.isEmpty(messages)) {
            return;
        }

        // Collects the target key of each type 6 invite, skipping null items, and sends them all
        // in one refusal request with no callback; with no such invites, no request is made.
        List<String> roomIds = new ArrayList<>();
        for (KasImMessage message : messages) {
            NavItem item = ((ShareMessageBody) message.mMessageBody).mItem;
            if (item != null && item.getType() == 6) {
                roomIds.add(item.getMetaTargetKey());
            }
        }

        if (!Utils.isEmpty(roomIds)) {
            ImApi.refuseAllMicInvites(roomIds, null);
        }
    }


}
