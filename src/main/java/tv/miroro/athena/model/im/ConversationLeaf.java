/*
 * Keeps a chat's messages in time order and builds its list preview from the newest one. The
 * unread count changes through onUnmuted and clearUnread, and both trigger a ChatSessionManager
 * refresh.
 */
package tv.miroro.athena.model.im;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.model.messagebody.EmojiMessageBody;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.model.messagebody.SystemMessageBody;
import tv.miroro.athena.model.messagebody.TencentMessageBody;
import tv.miroro.athena.model.messagebody.TextMessageBody;
import tv.miroro.athena.model.messagebody.VoiceMessageBody;
import tv.miroro.im.client.nav.NavItem;

/**
 * One chat and its loaded messages, oldest first. mCountMode 0 counts new messages as unread;
 * 1 while the chat is open on screen.
 */
public class ConversationLeaf extends AbstractConversation {
    /**
     * setMessages can replace this list, and the lock object changes with it.
     */
    private ArrayList<KasImMessage> messages = new ArrayList<>();
    public int mCountMode;

    public ConversationLeaf(String id) {
        super(id, 1);
    }

    public void setMessages(ArrayList<KasImMessage> messages) {
        // Keeps the list that was passed in rather than copying it, so later changes by the caller
        // show up here; null becomes a new empty list.
        this.messages = messages == null ? new ArrayList<>() : messages;
    }

    public ArrayList<KasImMessage> getMessages() {
        return messages;
    }

    public List<KasImMessage> getMessageList() {
        return messages;
    }

    @Override
    public long getLastTime() {
        synchronized (messages) {
            // The last element is taken as the newest, which relies on the oldest-first order; an
            // empty list gives 0.
            return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).mTime;
        }
    }

    /**
     * Preview of the newest message; withSender puts the sender's name in front.
     */
    public String getContent(boolean withSender) {
        KasImMessage last;
        // The lock covers only picking the newest message; the preview is built after it is
        // released.
        synchronized (messages) {
            if (messages.isEmpty()) {
                return "";
            }
            last = messages.get(messages.size() - 1);
        }
        String text = previewOf(last);
        // The sender prefix is added only when the name is non-empty; a sender named u1 with text
        // hi gives "u1: hi".
        if (withSender && last.mFrom != null && last.mFrom.mName != null && !last.mFrom.mName.isEmpty()) {
            return last.mFrom.mName + ": " + text;
        }
        return text;
    }

    private static String previewOf(KasImMessage message) {
        Object body = message.mMessageBody;
        // Tested before TextMessageBody, so an emoji body gets its brackets even if it is also a
        // text body.
        if (body instanceof EmojiMessageBody) {
            return "[" + ((EmojiMessageBody) body).mText + "]";
        } else if (body instanceof TextMessageBody) {
            return ((TextMessageBody) body).mText;
        } else if (body instanceof ImageMessageBody) {
            return "[image]";
        } else if (body instanceof VoiceMessageBody) {
            return "[voice]";
        } else if (body instanceof SystemMessageBody) {
            return ((SystemMessageBody) body).mContent;
        } else if (body instanceof ShareMessageBody) {
            NavItem item = ((ShareMessageBody) body).mItem;
            // A share with no item gives an empty preview rather than brackets.
            return item == null ? "" : "[" + item.getName() + "]";
        } else if (body instanceof TencentMessageBody) {
            NavItem item = ((TencentMessageBody) body).mItem;
            return item == null ? "" : item.getName();
        }
        // Bodies of any other type, including null, give an empty preview.
        return "";
    }

    /**
     * Leaving the chat screen: new messages count as unread again.
     */
    public void onUnmuted() {
        // mCountMode is reset before the clear, so the refresh that clearUnread asks for sees the
        // chat counting again.
        mCountMode = 0;
        clearUnread();
    }

    public void clearUnread() {
        unreadCount = 0;
        // The refresh updates the totals with this chat now at zero.
        ChatSessionManager.getInstance().refreshConversations();
    }
}
