package tv.miroro.athena;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import tv.miroro.athena.model.database.IMDatabaseManager;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.im.AbstractConversation;
import tv.miroro.athena.model.im.ConversationComposite;
import tv.miroro.athena.model.im.ConversationLeaf;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.athena.toolkit.http.ImApi;
import tv.miroro.athena.model.IMMessageListener;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Data;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;
import tv.miroro.im.client.message.category.chat.notify.ImUserChatNotifyClearMessage;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.zues.eventbus.BusProvider;
import tv.miroro.zues.utils.Utils;

/**
 * The signed-in user's chats: the conversation tree ("all" holds leaves and composites such as
 * "stranger"), the contacts, and the queues of mic invitations; all of it is saved per user in
 * IMDatabaseManager. "100" (assistant), "200" (QQ group notices) and "stranger" are system
 * conversations.
 */
public class ChatSessionManager {
    private static volatile ChatSessionManager instance;

    /**
     * Messages kept per conversation when loading from the database.
     */
    private static final int FETCH_LIMIT = 15;

    private final String userId;
    /**
     * The top list, one for every sign-in, so the screens keep seeing it; reload() refills it.
     */
    private static final ArrayList<AbstractConversation> root = new ArrayList<>();
    private final Map<String, ConversationLeaf> leaves = new LinkedHashMap<>();
    private final Map<String, KasImContact> contacts = new LinkedHashMap<>();
    private final List<KasImContact> friends = new ArrayList<>();
    private final ArrayMap<String, List<KasImMessage>> unsaved = new ArrayMap<>();
    private final ArrayMap<String, List<KasImMessage>> updatedImages = new ArrayMap<>();
    private final List<KasImMessage> shareMessages = new ArrayList<>();
    private final LinkedList<KasImMessage> pendingMessages = new LinkedList<>();

    public static ChatSessionManager getInstance() {
        if (instance == null) {
            synchronized (ChatSessionManager.class) {
                if (instance == null) {
                    instance = new ChatSessionManager();
                }
            }
        }
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    private ChatSessionManager() {
        IMUserInfo user = getUserInfo();
        userId = user == null ? "" : user.uid;
        reload();
    }

    /**
     * The signed-in user, from the app's Data service; null when nobody is signed in.
     */
    public static IMUserInfo getUserInfo() {
        Data data = Router.services().get(Data.class);
        String uid = data == null ? null : data.getString("uid", "");
        return Utils.isEmpty(uid) ? null : new IMUserInfo(uid);
    }

    public static IMUserInfo getCurrentUser() {
        return getUserInfo();
    }

    public static boolean isSystemConversation(String id) {
        return "100".equals(id) || "200".equals(id) || "stranger".equals(id);
    }

    public static boolean isSystemUser(String id) {
        return "100".equals(id) || "200".equals(id);
    }

    /* contacts */

    public synchronized void putContact(KasImContact contact) {
        KasImContact known = contacts.get(contact.mId);
        if (known == null) {
            contacts.put(contact.mId, contact);
        } else {
            known.mName = contact.mName;
            known.mImage = contact.mImage;
            known.mGender = contact.mGender;
            known.mAutograph = contact.mAutograph;
            known.mFansCount = contact.mFansCount;
            known.mOnlineStatus = contact.mOnlineStatus;
            known.mRoomId = contact.mRoomId;
            known.mIsAuthenticated = contact.mIsAuthenticated;
        }
    }

    /**
     * A contact who is not a friend; kept only when nothing is known about the id yet.
     */
    public synchronized void putStrangerContact(KasImContact contact) {
        if (!contacts.containsKey(contact.mId)) {
            contacts.put(contact.mId, contact);
        }
    }

    public synchronized KasImContact getContact(String id) {
        return contacts.get(id);
    }

    public synchronized KasImContact getOrCreateContact(String id) {
        KasImContact contact = contacts.get(id);
        if (contact == null) {
            contact = new KasImContact(id);
            contacts.put(id, contact);
        }
        return contact;
    }

    public KasImContact getSelfContact() {
        KasImContact self = getOrCreateContact(userId);
        Data data = Router.services().get(Data.class);
        if (data != null && Utils.isEmpty(self.mName)) {
            self.mName = data.getString("mUsername", "");
        }
        return self;
    }

    public ImUser getSelfUser() {
        KasImContact self = getSelfContact();
        ImUser user = new ImUser();
        user.setUid(Utils.parseLong(self.mId));
        user.setNickname(self.mName);
        user.setAvatar(self.mImage);
        return user;
    }

    /**
     * The friends, as loaded from the server.
     */
    public synchronized List<KasImContact> getContacts() {
        return new ArrayList<>(friends);
    }

    public synchronized void setContacts(List<KasImContact> list) {
        friends.clear();
        for (KasImContact contact : list) {
            putContact(contact);
            friends.add(contacts.get(contact.mId));
        }
    }

    public synchronized int getOnlineStatus(String id) {
        KasImContact contact = contacts.get(id);
        return contact == null ? 0 : contact.mOnlineStatus;
    }

    /* mic invitations waiting for a dialog */

    public synchronized void addShareMessage(KasImMessage message) {
        shareMessages.add(message);
    }

    public synchronized List<KasImMessage> getShareMessages() {
        return shareMessages;
    }

    public synchronized void clearShareMessages() {
        shareMessages.clear();
    }

    public synchronized void addPendingMessage(KasImMessage message) {
        pendingMessages.add(message);
    }

    public synchronized KasImMessage pollPendingMessage() {
        return pendingMessages.poll();
    }

    public synchronized void clearPendingMessages() {
        pendingMessages.clear();
    }

    /* conversations */

    /**
     * Rebuilds the tree from the database; a composite shown before keeps its children list.
     */
    public synchronized void reload() {
        List<AbstractConversation> before = new ArrayList<>(root);
        root.clear();
        leaves.clear();
        if (Utils.isEmpty(userId)) {
            return;
        }
        root.addAll(IMDatabaseManager.getInstance().loadConversations(userId, "all", FETCH_LIMIT));
        for (int i = 0; i < root.size(); i++) {
            for (AbstractConversation was : before) {
                if (was instanceof ConversationComposite && root.get(i) instanceof ConversationComposite && was.id.equals(root.get(i).id)) {
                    ((ConversationComposite) was).setChildren(((ConversationComposite) root.get(i)).getChildren());
                    root.set(i, was);
                }
            }
            index(root.get(i));
        }
    }

    private void index(AbstractConversation c) {
        if (c instanceof ConversationLeaf) {
            leaves.put(c.id, (ConversationLeaf) c);
        } else if (c instanceof ConversationComposite) {
            for (AbstractConversation child : ((ConversationComposite) c).getChildren()) {
                index(child);
            }
        }
    }

    /**
     * The live list of a group: "all" is the top list, any other group is a composite's children.
     */
    public synchronized List<AbstractConversation> getConversations(String group) {
        if (Utils.isEmpty(group) || "all".equals(group)) {
            return root;
        }
        return getComposite(group).getChildren();
    }

    public synchronized List<ConversationLeaf> getConversations() {
        List<ConversationLeaf> list = new ArrayList<>(leaves.values());
        Collections.sort(list, (a, b) -> Long.compare(b.getLastTime(), a.getLastTime()));
        return list;
    }

    public synchronized List<ConversationLeaf> getLeafList() {
        return new ArrayList<>(leaves.values());
    }

    /**
     * The composite of that id, created at the top of "all" when missing.
     */
    public synchronized ConversationComposite getComposite(String id) {
        for (AbstractConversation c : root) {
            if (c instanceof ConversationComposite && c.id.equals(id)) {
                return (ConversationComposite) c;
            }
        }
        ConversationComposite composite = new ConversationComposite(id);
        composite.parentId = "all";
        root.add(0, composite);
        return composite;
    }

    public synchronized ConversationLeaf getConversation(String filter, String id) {
        return getOrCreateLeaf(filter, id);
    }

    public synchronized ConversationLeaf getOrCreateLeaf(String parent, String id) {
        ConversationLeaf leaf = leaves.get(id);
        if (leaf == null) {
            leaf = new ConversationLeaf(id);
            KasImContact contact = contacts.get(id);
            if (contact != null) {
                leaf.senderName = contact.mName;
                leaf.title = contact.mImage;
            }
            leaves.put(id, leaf);
            addConversation(Utils.isEmpty(parent) ? "all" : parent, leaf);
        }
        return leaf;
    }

    /**
     * "all" for a followed user (relation 1) and for system conversations, "stranger" otherwise.
     */
    public String getConversationType(String id, int relation) {
        return relation == 1 || isSystemConversation(id) ? "all" : "stranger";
    }

    /**
     * Puts the conversation at the top of a group's list, taking it out of any other list first.
     */
    public synchronized void addConversation(String group, AbstractConversation c) {
        detach(c);
        List<AbstractConversation> list = getConversations(group);
        synchronized (list) {
            list.add(0, c);
        }
        c.parentId = group;
        if (c instanceof ConversationLeaf) {
            leaves.put(c.id, (ConversationLeaf) c);
        }
        updateComposites();
    }

    private boolean detach(AbstractConversation c) {
        boolean removed = root.remove(c);
        for (AbstractConversation top : root) {
            if (top instanceof ConversationComposite) {
                List<AbstractConversation> children = ((ConversationComposite) top).getChildren();
                synchronized (children) {
                    removed |= children.remove(c);
                }
            }
        }
        return removed;
    }

    /**
     * Takes the conversation out of the lists and the saved tree; its messages stay saved.
     */
    public synchronized void removeConversation(AbstractConversation c) {
        String parent = c.parentId;
        detach(c);
        if (c instanceof ConversationLeaf) {
            leaves.remove(c.id);
        }
        if (!Utils.isEmpty(userId)) {
            IMDatabaseManager.getInstance().deleteConversation(userId, parent, c.id);
        }
        updateComposites();
        saveMessages(true, false);
        BusProvider.post(new IMMessageEvent(3, null));
    }

    public synchronized void deleteConversation(String uid, String parent, String id) {
        ConversationLeaf leaf = leaves.get(id);
        if (leaf != null) {
            leaf.getMessages().clear();
            removeConversation(leaf);
        }
        IMDatabaseManager.getInstance().deleteConversation(uid, parent, id);
        IMDatabaseManager.getInstance().dropMessageTable(uid, id);
    }

    public synchronized void markConversationRead(String uid, String parent, String id) {
        ConversationLeaf leaf = leaves.get(id);
        if (leaf != null) {
            leaf.getMessages().clear();
            leaf.clearUnread();
        }
        IMDatabaseManager.getInstance().dropMessageTable(uid, id);
    }

    /**
     * Sends the current lists to the screens after names, unread counts or fold states changed.
     */
    public void refreshConversations() {
        synchronized (this) {
            for (ConversationLeaf leaf : leaves.values()) {
                KasImContact contact = contacts.get(leaf.id);
                if (contact != null && !Utils.isEmpty(contact.mName)) {
                    leaf.senderName = contact.mName;
                    leaf.title = contact.mImage;
                }
            }
            updateComposites();
        }
        BusProvider.post(new IMMessageEvent(3, null));
        BusProvider.post(new IMMessageEvent(7, null));
    }

    private void updateComposites() {
        for (AbstractConversation top : root) {
            if (top instanceof ConversationComposite) {
                int unread = 0;
                List<AbstractConversation> children = ((ConversationComposite) top).getChildren();
                synchronized (children) {
                    for (AbstractConversation child : children) {
                        unread += child.unreadCount;
                    }
                }
                top.unreadCount = unread;
            }
        }
    }

    /**
     * Unread messages of the conversations that are not muted.
     */
    public synchronized int getTotalUnreadCount() {
        updateComposites();
        int total = 0;
        for (AbstractConversation c : root) {
            if (c.foldState == 0) {
                total += c.unreadCount;
            }
        }
        return total;
    }

    /**
     * New chat messages by conversation id: each goes into its conversation, which moves to the
     * top of its list; received ones count as unread unless the chat is open. All are saved.
     */
    public synchronized void onNewMessages(Map<String, ArrayList<KasImMessage>> map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        for (Map.Entry<String, ArrayList<KasImMessage>> entry : map.entrySet()) {
            List<KasImMessage> list = entry.getValue();
            if (Utils.isEmpty(list)) {
                continue;
            }
            String id = entry.getKey();
            KasImMessage first = list.get(0);
            ConversationLeaf leaf = leaves.get(id);
            String group = leaf == null ? getConversationType(id, first.mRelation) : leaf.parentId;
            if (leaf == null) {
                leaf = getOrCreateLeaf(group, id);
            }
            for (KasImMessage message : list) {
                if (contains(leaf, message)) {
                    continue;
                }
                leaf.getMessages().add(message);
                addUnsavedMessage(message);
                if (message.mMsgDirect == 2) {
                    if (message.mFrom != null && !Utils.isEmpty(message.mFrom.mName)) {
                        leaf.senderName = message.mFrom.mName;
                        leaf.title = message.mFrom.mImage;
                    }
                    if (leaf.mCountMode == 0) {
                        leaf.unreadCount++;
                    }
                } else if (Utils.isEmpty(leaf.senderName) && message.mTo != null) {
                    leaf.senderName = message.mTo.mName;
                    leaf.title = message.mTo.mImage;
                }
            }
            addConversation(Utils.isEmpty(group) ? "all" : group, leaf);
            if (!"all".equals(leaf.parentId)) {
                // a sub-list moves to the top with its newest chat
                ConversationComposite composite = getComposite(leaf.parentId);
                root.remove(composite);
                root.add(0, composite);
            }
        }
        updateComposites();
        saveMessages(true, true);
        BusProvider.post(new IMMessageEvent(7, null));
    }

    private static boolean contains(ConversationLeaf leaf, KasImMessage message) {
        if (message.mMsgId <= 0) {
            return false;
        }
        for (KasImMessage known : leaf.getMessages()) {
            if (known.mMsgId == message.mMsgId && known.mMsgType == message.mMsgType) {
                return true;
            }
        }
        return false;
    }

    /**
     * The server cleared a chat: its messages go, here and in the database.
     */
    public synchronized void onClearNotify(ImUserChatNotifyClearMessage message) {
        String id = String.valueOf(message.getTargetUid());
        ConversationLeaf leaf = leaves.get(id);
        if (leaf != null) {
            leaf.getMessages().clear();
            leaf.unreadCount = 0;
        }
        if (!Utils.isEmpty(userId)) {
            IMDatabaseManager.getInstance().dropMessageTable(userId, id);
        }
        updateComposites();
        BusProvider.post(new IMMessageEvent(3, null));
    }

    /**
     * The server's copy of an image this user sent: the local message (matched by the local id
     * the client put in extraInfo) takes its urls and is marked sent.
     */
    public synchronized void onImageMessageSent(ImUserImageChatMessage sent) {
        String id = String.valueOf(sent.getToUid());
        ConversationLeaf leaf = leaves.get(id);
        if (leaf == null || Utils.isEmpty(sent.getExtraInfo())) {
            return;
        }
        for (KasImMessage message : leaf.getMessages()) {
            if (message.mMessageBody instanceof ImageMessageBody && sent.getExtraInfo().equals(message.mLocalId)) {
                ImageMessageBody body = (ImageMessageBody) message.mMessageBody;
                body.mOriginUrl = sent.getPicture();
                body.mNormalUrl = sent.getNormal();
                body.mThumbnailUrl = sent.getThumbnail();
                body.mState = 2;
                if (sent.getId() > 0) {
                    message.mMsgId = sent.getId();
                }
                List<KasImMessage> updates = updatedImages.get(id);
                if (updates == null) {
                    updates = new ArrayList<>();
                    updatedImages.put(id, updates);
                }
                updates.add(message);
                IMMessageListener listener = message.getListener();
                if (listener != null) {
                    listener.onListCleared();
                }
                saveMessages(false, true);
                BusProvider.post(new IMMessageEvent(4, null));
                return;
            }
        }
    }

    public synchronized void updateMessage(KasImMessage message) {
        addUnsavedMessage(message);
        saveMessages(false, true);
    }

    public synchronized void addUnsavedMessage(KasImMessage message) {
        if (message == null || Utils.isEmpty(message.mConversation)) {
            return;
        }
        List<KasImMessage> list = unsaved.get(message.mConversation);
        if (list == null) {
            list = new ArrayList<>();
            unsaved.put(message.mConversation, list);
        }
        if (!list.contains(message)) {
            list.add(message);
        }
    }

    /**
     * Writes the conversation tree (withConversations) and the messages not yet saved
     * (withMessages) to the database.
     */
    public synchronized void saveMessages(boolean withConversations, boolean withMessages) {
        if (Utils.isEmpty(userId)) {
            return;
        }
        ArrayMap<String, List<KasImMessage>> messages = withMessages ? new ArrayMap<>(unsaved) : null;
        ArrayMap<String, List<KasImMessage>> images = withMessages ? new ArrayMap<>(updatedImages) : null;
        IMDatabaseManager.getInstance().saveAll(userId, withConversations ? new ArrayList<>(root) : null,
                messages, images);
        if (withMessages) {
            unsaved.clear();
            updatedImages.clear();
        }
    }

    /* chat settings: 2 mutes strangers, 3 mutes QQ group notices */

    /**
     * Reads the chat settings from the server, which applies them here.
     */
    public void getRootSettings() {
        ImApi.getChatConfigs(null);
    }

    public synchronized void applySettings(LinkedHashMap<Integer, String> settings) {
        for (Map.Entry<Integer, String> entry : settings.entrySet()) {
            applySetting(entry.getKey(), entry.getValue());
        }
    }

    public synchronized void applySetting(int type, String value) {
        int fold = "1".equals(value) ? 1 : 0;
        if (type == 2) {
            getComposite("stranger").foldState = fold;
        } else if (type == 3) {
            ConversationLeaf leaf = leaves.get("200");
            if (leaf != null) {
                leaf.foldState = fold;
            }
        }
    }
}
