/*
 * Its children list is created once and never replaced, so one lock object guards every change and
 * every read through lastTimeOf.
 */
package tv.miroro.athena.model.im;

import java.util.ArrayList;

/**
 * A group of conversations shown as one row, such as "stranger"; its unread count is the sum of
 * its children's. The children list is shared with the screens and locked while changed.
 */
public class ConversationComposite extends AbstractConversation {
    /**
     * Final in effect: setChildren changes the contents, not the reference.
     */
    private ArrayList<AbstractConversation> children = new ArrayList<>();

    public ConversationComposite(String id) {
        super(id, 2);
    }

    /**
     * Copies into the existing list under its lock; null leaves it empty.
     */
    public void setChildren(ArrayList<AbstractConversation> children) {
        synchronized (this.children) {
            this.children.clear();
            if (children != null) {
                this.children.addAll(children);
            }
        }
    }

    /**
     * Returns the live list, not a copy; callers that iterate should lock it the way setChildren
     * does.
     */
    public ArrayList<AbstractConversation> getChildren() {
        return children;
    }

    /**
     * The same list as getChildren.
     */
    public ArrayList<AbstractConversation> getSubConversaions() {
        return children;
    }

    @Override
    public long getLastTime() {
        return lastTimeOf(children);
    }
}
