/*
 * Supplies a RecyclerView with chat message rows, mapping each KasImMessage's type and direction
 * to a view type and each view type to a BaseMessageRow subclass. getItemViewType picks the view
 * type; onCreateViewHolder builds the matching row through createRow and wraps it as the holder's
 * itemView; onBindViewHolder hands the message, position and this adapter to the row's bindView.
 * The message list is held by reference, may be null until setMessages, and is shared by every
 * lookup method here.
 */
package tv.miroro.athena.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.widget.message.BaseMessageRow;
import tv.miroro.athena.widget.message.EmojiMessageRow;
import tv.miroro.athena.widget.message.ImageMessageRow;
import tv.miroro.athena.widget.message.MicLikeMessageRow;
import tv.miroro.athena.widget.message.ShareMessageRow;
import tv.miroro.athena.widget.message.SystemMessageRow;
import tv.miroro.athena.widget.message.TencentMessageRow;
import tv.miroro.athena.widget.message.TextMessageRow;
import tv.miroro.athena.widget.message.VoiceMessageRow;

public class IMMessageAdapter extends BaseMessageRow.Adapter {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public IMMessageAdapter(Context context) {
        this.context = context;
    }

    public void setMessages(List<KasImMessage> messages) {
        this.messages = messages;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createMessageViewHolder is the only source of holders for this
        // adapter.
        bindMessageViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so each row class is built only for the message
        // types that map to it.
        return createMessageViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the list without a null check; RecyclerView only asks for positions below
        // getItemCount, which is 0 while the list is null.
        KasImMessage message = messages.get(position);
        int msgType = message.mMsgType;
        int msgDirection = message.mMsgDirect;
        // Message types outside 1 to 9 leave this at -1, which createRow has no case for.
        int viewType = -1;
        // for directed messages, direction 1 picks the first view type of each pair
        switch (msgType) {
            // Example: a message of type 2 with direction 0 gives view type 4, which createRow
            // builds as an EmojiMessageRow.
            case 3:
                viewType = msgDirection == 1 ? 5 : 6;
                break;
            case 1:
                viewType = msgDirection == 1 ? 1 : 2;
                break;
            case 7:
                viewType = msgDirection == 1 ? 11 : 12;
                break;
            case 2:
                viewType = msgDirection == 1 ? 3 : 4;
                break;
            case 4:
                ShareMessageBody shareMessageBody = (ShareMessageBody) message.mMessageBody;
                viewType = msgDirection == 1 ? 7
                        : 8;
                break;
            // Types 5, 6, 8 and 9 ignore direction and each map to a single view type.
            case 5:
                viewType = 9;
                break;
            case 6:
                viewType = 10;
                break;
            case 8:
                viewType = 13;
                break;
            case 9:
                viewType = 14;
                break;
        }
        return viewType;
    }

    public ViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        BaseMessageRow messageRow = createRow(viewType);
        // The row itself becomes the holder's itemView, which bindMessageViewHolder later casts
        // back to BaseMessageRow.
        ViewHolder viewHolder = new ViewHolder(messageRow);
        return viewHolder;
    }

    public void bindMessageViewHolder(ViewHolder viewHolder, int position) {
        final KasImMessage message = messages.get(position);
        BaseMessageRow messageRow = (BaseMessageRow) viewHolder.itemView;
        // Passing this adapter lets the row look up other messages through getMessage and
        // indexOfMessage.
        messageRow.bindView(message, position, this);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created before setMessages.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public KasImMessage getMessage(int position) {
        if (messages == null) {
            return null;
        }
        // Out-of-range positions such as -1 or size() return null instead of throwing.
        if (position >= 0 && position < messages.size()) {
            return messages.get(position);
        }
        return null;
    }

    @Override
    public int indexOfMessage(KasImMessage message) {
        // Returns -1 for a null list or message; otherwise List.indexOf finds the first element
        // equal to the message.
        return (messages == null || message == null) ? -1 : messages.indexOf(message);
    }

    @Override
    public List<KasImMessage> getMessages() {
        return messages;
    }

    private Context context;
    /**
     * Replaced wholesale by setMessages, which does not notify RecyclerView of the change.
     */
    private List<KasImMessage> messages;

    private BaseMessageRow createRow(int viewType) {
        BaseMessageRow messageRow = null;
        switch (viewType) {
            case 1:
            case 2:
                // View types 1, 2 and 10 all build a TextMessageRow; each row receives its view
                // type unchanged.
                messageRow = new TextMessageRow(context, viewType);
                break;
            case 11:
            case 12:
                messageRow = new ImageMessageRow(context, viewType);
                break;
            case 4:
            case 3:
                messageRow = new EmojiMessageRow(context, viewType);
                break;
            case 6:
            case 5:
                messageRow = new VoiceMessageRow(context, viewType);
                break;
            case 7:
            case 8:
                messageRow = new ShareMessageRow(context, viewType);
                break;
            case 13:
                messageRow = new TencentMessageRow(context, viewType);
                break;
            case 9:
                messageRow = new SystemMessageRow(context, viewType);
                break;
            case 10:
                messageRow = new TextMessageRow(context, viewType);
                break;
            case 14:
                messageRow = new MicLikeMessageRow(context, viewType);
                break;
        }
        // Stays null for any view type without a case, such as -1.
        return messageRow;
    }

}
