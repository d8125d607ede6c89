/*
 * The base of conversation rows. The destroy, move and fold-state changes all go through the
 * ChatSessionManager singleton, which owns the lists. The subclasses supply getLastTime, which
 * lastTimeOf combines for groups.
 */
package tv.miroro.athena.model.im;

import java.util.List;

import tv.miroro.athena.ChatSessionManager;

/**
 * A row of a conversation list: a single chat (ConversationLeaf, kind 1) or a group of chats
 * (ConversationComposite, kind 2) such as "stranger". title holds the avatar url and foldState 1
 * marks a muted conversation, whose unread messages are not counted in the total.
 */
public abstract class AbstractConversation {
    public final String id;
    public final int kind;
    /**
     * Mutable, unlike id and kind, so a conversation can be moved to another group.
     */
    public String parentId;
    public String senderName;
    public String title;
    public int unreadCount;
    public int foldState;

    protected AbstractConversation(String id, int kind) {
        this.id = id;
        this.kind = kind;
    }

    /**
     * Time of the newest message, 0 when there is none.
     */
    public abstract long getLastTime();

    /**
     * Takes this conversation out of its parent's list, and out of the saved list.
     */
    public void destroy() {
        ChatSessionManager.getInstance().removeConversation(this);
    }

    /**
     * Puts this conversation at the top of the list of group ("all" or a composite's id).
     */
    public void moveToGroup(String group) {
        ChatSessionManager.getInstance().addConversation(group, this);
    }

    public void attachToParent(String parent) {
        // The same as moveToGroup.
        moveToGroup(parent);
    }

    public void setFoldState(int foldState) {
        this.foldState = foldState;
        // Asks for a refresh after the change, so lists and unread totals show the new state.
        ChatSessionManager.getInstance().refreshConversations();
    }

    /**
     * Play's names for id and parentId.
     */
    public String getMId() {
        return id;
    }

    public String getMParentGroup() {
        return parentId;
    }

    public void setMParentGroup(String parent) {
        parentId = parent;
    }

    /**
     * Locks the list itself, so writers must lock the same object, as
     * ConversationComposite.setChildren does. Returns the largest child time, or 0 for an empty
     * list; children times 100 and 250 give 250. A child composite counts with its own lastTimeOf.
     */
    static long lastTimeOf(List<? extends AbstractConversation> list) {
        long last = 0;
        synchronized (list) {
            for (AbstractConversation c : list) {
                last = Math.max(last, c.getLastTime());
            }
        }
        return last;
    }
}
