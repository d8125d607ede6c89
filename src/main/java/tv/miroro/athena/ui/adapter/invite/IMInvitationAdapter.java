/*
 * Lists invitation messages using two row layouts, chosen from the style of the NavItem inside
 * each message's ShareMessageBody: style 3 gets the mic-live layout and every other style gets the
 * mic layout. onCreateViewHolder inflates the matching layout and holder, giving both the same
 * click listener. onBindViewHolder recomputes the view type to cast the holder, then passes the
 * message and whether it is the last row. The list and listener are fixed at construction, and a
 * null list reads as empty.
 */
package tv.miroro.athena.ui.adapter.invite;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tv.miroro.athena.R;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;

public class IMInvitationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int VIEW_TYPE_MIC = 1;
    private final static int VIEW_TYPE_MICLIVE = 2;

    private final List<KasImMessage> messages;
    private final ListItemClickListener<KasImMessage> listener;

    public IMInvitationAdapter(List<KasImMessage> messages, ListItemClickListener<KasImMessage> listener) {
        this.messages = messages;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every message must carry a ShareMessageBody with a NavItem, or this cast and dereference
        // fail.
        ShareMessageBody shareBody = (ShareMessageBody) messages.get(position).mMessageBody;
        NavItem item = shareBody.mItem;
        int style = item.getStyle();
        // The default makes any style other than 3 a mic row; for example, style 2 also yields
        // VIEW_TYPE_MIC.
        int type = VIEW_TYPE_MIC;
        switch (style) {
            case 1:
                type = VIEW_TYPE_MIC;
                break;
            case 3:
                type = VIEW_TYPE_MICLIVE;
                break;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_MIC:
                // Inflating with attachToRoot false lets RecyclerView add the view and apply the
                // parent's layout params itself.
                View micView = inflater.inflate(R.layout.im_invitation_item_mic, parent, false);
                viewHolder = new MicInvitationViewHolder(micView, listener);
                break;
            case VIEW_TYPE_MICLIVE:
                View micLiveView = inflater.inflate(R.layout.im_invitation_item_miclive, parent, false);
                viewHolder = new MicLiveInvitationViewHolder(micLiveView, listener);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // True only at position getItemCount() - 1; for example, with 5 items only position 4 gets
        // a bottom line.
        boolean isLast = position == getItemCount() - 1;
        KasImMessage message = messages.get(position);
        // Deriving the type again from the same message gives the type the holder was created
        // with, so the cast matches.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_MIC:
                MicInvitationViewHolder micHolder = (MicInvitationViewHolder) holder;
                micHolder.bindMessage(message, isLast);
                break;
            case VIEW_TYPE_MICLIVE:
                MicLiveInvitationViewHolder micLiveHolder = (MicLiveInvitationViewHolder) holder;
                micLiveHolder.bindMessage(message, isLast);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

}
