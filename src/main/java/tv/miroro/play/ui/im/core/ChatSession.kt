/*
 * Keeps the signed-in user's play conversations in memory, as a map by id and a list in display
 * order that hold the same ConversationLeaf objects. The list is loaded once from PlayDbManger,
 * then changed on the main thread by incoming game-mate IM messages. Changes are saved through
 * PlayDbManger.async and announced with bus events, with event 1 after the list or an unread count
 * changes. reset and stop empty everything, so the next use loads again.
 */
package tv.miroro.play.ui.im.core

import android.os.Handler
import android.os.Looper
import android.support.v4.util.ArrayMap
import tv.miroro.athena.model.im.AbstractConversation
import tv.miroro.athena.model.im.ConversationLeaf
import tv.miroro.athena.model.im.KasImMessage
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Data
import tv.miroro.im.client.message.ImMessage
import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessage
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage
import tv.miroro.im.client.message.category.gamemate.notify.ImGamemateChatNotifyClearMessage
import tv.miroro.im.client.message.category.gamemate.notify.ImGamemateSystemNotifyMessage
import tv.miroro.im.client.message.category.gamemate.order.ImGamemateOrderNotifyMessage
import tv.miroro.im.core.ChatSessionCore
import tv.miroro.play.data.event.Event
import tv.miroro.play.ui.im.PlayConversationFragment
import tv.miroro.zues.eventbus.BusProvider

/**
 * The play conversations of the signed-in user: loaded from PlayDbManger on first use, fed by the
 * game-mate IM messages, and saved back. All changes run on the main thread, where the pages read
 * the same lists.
 */
class ChatSession {

    companion object {
        /**
         * The table suffix of the play conversations.
         */
        const val GROUP = "play"
    }

    /**
     * Keyed by conversation id; the same leaves also appear in conversations.
     */
    val conversationMap = ArrayMap<String, ConversationLeaf>()
    /**
     * Most recent activity first: new conversations, and those that just received messages, move
     * to index 0.
     */
    val conversations = ArrayList<AbstractConversation>()
    /**
     * Replaced as a whole by each system notice, never added to.
     */
    var systemUnread: Int = 0
    private var loaded = false
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Empty when the Data service or its "uid" value is missing, and then every database step is
     * skipped.
     */
    private fun uid(): String = Router.services().get(Data::class.java)?.getString("uid", "") ?: ""

    private fun ensureLoaded() {
        if (loaded) return
        // Marked loaded before the uid check, so with no uid the list stays empty until reset
        // clears the flag.
        loaded = true
        val uid = uid()
        if (uid.isEmpty()) return
        PlayDbManger.getInstance().getConversationList2(uid, "", 15).forEach {
            // Only leaves are kept, and an id that appears twice keeps its first entry.
            if (it is ConversationLeaf && !conversationMap.containsKey(it.id)) {
                conversationMap[it.id] = it
                conversations.add(it)
            }
        }
    }

    fun getOrCreateConversation(cid: String): ConversationLeaf {
        ensureLoaded()
        // A new conversation joins the play group and goes to the top of the list.
        return conversationMap[cid] ?: ConversationLeaf(cid).also {
            it.mParentGroup = GROUP
            conversationMap[cid] = it
            conversations.add(0, it)
        }
    }

    fun removeConversation(conversation: ConversationLeaf?) {
        conversation ?: return
        conversationMap.remove(conversation.id)
        conversations.remove(conversation)
        val uid = uid()
        if (uid.isNotEmpty()) {
            // Memory changes at once; the database delete runs in the background afterwards.
            PlayDbManger.async { PlayDbManger.getInstance().deleteConversation(uid, "", conversation.id) }
        }
        BusProvider.post(Event(1, null))
    }

    fun addUnread(conversation: ConversationLeaf, count: Int) {
        // Clamped at zero, e.g. 2 unread plus -5 gives 0.
        conversation.unreadCount = Math.max(0, conversation.unreadCount + count)
        BusProvider.post(Event(1, null))
    }

    fun clearConversationMessages(cid: String) {
        // Only memory is cleared here, and an unknown id is ignored.
        conversationMap[cid]?.let {
            it.messages.clear()
            it.unreadCount = 0
        }
    }

    fun removeMessage(message: KasImMessage?) {
        message ?: return
        val conversation = conversationMap[message.mConversation] ?: return
        conversation.messages.remove(message)
        val uid = uid()
        if (uid.isNotEmpty()) {
            PlayDbManger.async { PlayDbManger.getInstance().deleteMessageById(uid, conversation.id, message.mMsgId.toString()) }
        }
    }

    /**
     * Game-mate IM messages: chat messages go into their conversations (event 2), order notices
     * update orders (event 10) and open the new-order or start-now popups, system notices set the
     * unread count, clear notices empty a conversation.
     */
    fun onChatMessageReceived(messages: MutableList<ImMessage>?) {
        if (messages.isNullOrEmpty()) return
        // The list is copied before posting because the caller's list may change before the main
        // thread runs the block.
        val list = ArrayList(messages)
        mainHandler.post {
            // Chat messages are grouped by conversation id here, so onMessages handles each
            // conversation once.
            val chats = HashMap<String, ArrayList<KasImMessage>>()
            for (message in list) {
                when (message) {
                    is ImUserTextChatMessage -> ChatSessionCore.receiveTextMessage(message, chats)
                    is ImUserAudioChatMessage -> ChatSessionCore.receiveAudioMessage(message, chats)
                    is ImUserImageChatMessage -> ChatSessionCore.receiveImageMessage(message, chats)
                    is ImGamemateOrderNotifyMessage -> onOrderNotify(message, chats)
                    is ImGamemateSystemNotifyMessage -> {
                        systemUnread = message.unreadCount
                        BusProvider.post(Event(1, null))
                    }
                    is ImGamemateChatNotifyClearMessage -> {
                        clearConversationMessages(message.targetUid.toString())
                        BusProvider.post(Event(3, null))
                    }
                }
            }
            if (chats.isNotEmpty()) {
                onMessages(chats)
                BusProvider.post(Event(2, chats))
            }
        }
    }

    private fun onOrderNotify(message: ImGamemateOrderNotifyMessage, chats: HashMap<String, ArrayList<KasImMessage>>) {
        val order = message.orderInfo ?: return
        BusProvider.post(Event(10, order))
        when (message.style) {
            ImGamemateOrderNotifyMessage.TYPE_DIALOG -> {
                val kasMessage = KasImMessage.createPlayMsg(message)
                // An order in state 0 only opens the new-order popup; in any other state the
                // notice is also kept as a chat message.
                if (order.state == 0) {
                    PlayImManager.getInstance().showNewOrderDialog(kasMessage)
                } else {
                    ChatSessionCore.addMessage(chats, kasMessage)
                    PlayImManager.getInstance().showOrderAgreementDialog(kasMessage)
                }
            }
            ImGamemateOrderNotifyMessage.TYPE_TEXT -> ChatSessionCore.addMessage(chats, KasImMessage.createMsgFromGamemateOrder(message, 1))
            else -> {
                // the order changed elsewhere: its popups close
                BusProvider.post(Event(8, null))
                BusProvider.post(Event(9, null))
            }
        }
    }

    /**
     * Adds messages to their conversations (unread unless that chat is open) and saves them.
     */
    fun onMessages(messages: Map<String, ArrayList<KasImMessage>>) {
        val saved = ArrayMap<String, List<KasImMessage>>()
        for ((cid, list) in messages) {
            val conversation = getOrCreateConversation(cid)
            // Messages whose mMsgId is already in the conversation are dropped, so a repeated
            // delivery adds nothing and counts no unread.
            val added = list.filter { m -> conversation.messages.none { it.mMsgId == m.mMsgId } }
            if (added.isEmpty()) continue
            conversation.messages.addAll(added)
            // The chat currently named by PlayConversationFragment.currentTalkTo gains no unread.
            if (cid != PlayConversationFragment.currentTalkTo) {
                conversation.unreadCount += added.count { it.mMsgDirect == 2 }
            }
            // The conversation's name and image come from the last added message with mMsgDirect
            // 2, when there is one.
            added.lastOrNull { it.mMsgDirect == 2 }?.mFrom?.let {
                conversation.senderName = it.mName
                conversation.title = it.mImage
            }
            conversations.remove(conversation)
            conversations.add(0, conversation)
            saved[cid] = added
        }
        // Nothing is saved or announced when every message was a duplicate.
        if (saved.isEmpty) return
        persist(saved)
        BusProvider.post(Event(1, null))
    }

    private fun persist(messages: ArrayMap<String, List<KasImMessage>>?) {
        val uid = uid()
        if (uid.isEmpty()) return
        // The copy is taken on the main thread, so the background save sees the list as it is now.
        val snapshot = ArrayList<AbstractConversation>(conversations)
        PlayDbManger.async { PlayDbManger.getInstance().saveConversationsAndMessages(uid, snapshot, messages, null) }
    }

    /**
     * Saves the conversation list (their unread counts and order).
     */
    fun persist(general: Boolean, moment: Boolean) {
        if (general) persist(null)
    }

    fun reset() {
        conversationMap.clear()
        conversations.clear()
        systemUnread = 0
        loaded = false
    }

    fun stop() {
        // Pending message blocks are dropped first, so none can refill the session after reset.
        mainHandler.removeCallbacksAndMessages(null)
        reset()
    }
}
