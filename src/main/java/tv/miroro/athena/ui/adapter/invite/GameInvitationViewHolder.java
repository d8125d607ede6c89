/*
 * Forwards a click on its view to the item-click listener together with the bound message, and
 * does nothing while either the listener or the message is unset.
 */
package tv.miroro.athena.ui.adapter.invite;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;

public class GameInvitationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (listener != null && message != null) {
            listener.onItemClick(v, message);
        }
    }

    private KasImMessage message;
    private ListItemClickListener<KasImMessage> listener;

    protected GameInvitationViewHolder() {
        super(null);
    }
}
