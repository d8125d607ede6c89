/*
 * A single shared PlayImManager receives instant-messaging callbacks through PlayBridge and
 * forwards them to the current ChatSession. It also posts numbered Event objects on BusProvider.
 * The callback methods do nothing while the volatile enabled flag is false. The conversation
 * getters and updaters delegate straight to the session. stopPlayback clears the flag, posts its
 * events and swaps in a fresh ChatSession under the lock. The history-clearing methods wipe
 * session state and database tables before posting events. The order dialogs open on the current
 * FragmentActivity only when the Record service reports no recording, live or playback activity.
 */
package tv.miroro.play.ui.im.core

import android.support.v4.app.FragmentActivity
import tv.miroro.athena.model.im.AbstractConversation
import tv.miroro.athena.model.im.ConversationLeaf
import tv.miroro.athena.model.im.KasImContact
import tv.miroro.athena.model.im.KasImMessage
import tv.miroro.athena.toolkit.bridge.PlayBridge
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Data
import tv.miroro.basis.router.facade.business.Main
import tv.miroro.basis.router.facade.business.Record
import tv.miroro.im.client.message.ImMessage
import tv.miroro.play.data.event.Event
import tv.miroro.play.ui.order.NewOrderDialog
import tv.miroro.play.ui.order.OrderAgreementDialog
import tv.miroro.zues.eventbus.BusProvider

class PlayImManager : PlayBridge {
    companion object {
        /**
         * Created eagerly when the companion initializes, so getInstance returns this same object
         * on every call.
         */
        private val instance = PlayImManager()

        fun getInstance(): PlayImManager {
            return instance
        }
    }

    /**
     * Volatile, so a write from one thread is seen by callback threads that read it without taking
     * the lock.
     */
    @Volatile
    var enabled: Boolean = false
    /**
     * stopPlayback replaces this wholesale; every other method reads the field directly without
     * synchronizing.
     */
    private var session = ChatSession()

    override fun stopPlayback() {
        enabled = false
        BusProvider.post(Event(21, null))
        BusProvider.post(Event(8, null))
        BusProvider.post(Event(9, null))
        // The swap happens inside the monitor and the block yields the old session, so stop() runs
        // on it only after the lock is released.
        synchronized(this) {
            val oldSession = session
            session = ChatSession()
            oldSession
        }.stop()
    }

    override fun showMessages(kasImMessages: MutableList<ImMessage>?) {
        if (enabled) {
            session.onChatMessageReceived(kasImMessages)
        }
    }

    override fun showHistoryMessages(kasMessageHistory: Map<String, ArrayList<KasImMessage>>?) {
        if (!enabled) {
            return
        }
        // A null or empty history returns before touching the session and without posting event 2.
        if (null == kasMessageHistory || kasMessageHistory.isEmpty()) {
            return
        }

        session.onMessages(kasMessageHistory)

        BusProvider.post(Event(2, kasMessageHistory))
    }

    fun getConversation(cid: String): ConversationLeaf {
        return session.getOrCreateConversation(cid)
    }

    fun getConversations(): List<AbstractConversation> {
        return session.conversations
    }

    fun removeConversation(conversation: ConversationLeaf?) {
        session.removeConversation(conversation)
    }

    fun updateConversation(conversation: ConversationLeaf, newMsgs: Int) {
        session.addUnread(conversation, newMsgs)
    }

    override fun showContactPlayback(kasImContact: KasImContact?) {
        if (!enabled) {
            return
        }

        val contactId = kasImContact?.mId
        if (contactId != null) {
            // Only checks that a conversation already exists for this contact id; the contact
            // itself is not passed on with event 1.
            val conversation = session.conversationMap.get(contactId)
            if (null != conversation) {
                BusProvider.post(Event(1, null))
            }
        }
    }

    fun clearSingleHistory(pop: String?) {
        if (pop == null) {
            return
        }
        // A missing Data service or an empty stored uid makes the whole clear a no-op, leaving
        // both memory and the database untouched.
        val data = Router.services().get<Data>(Data::class.java)
        val defaultUid = data?.getString("uid", "")
        if (defaultUid.isNullOrEmpty()) {
            return
        }
        session.clearConversationMessages(pop)
        // The in-memory clear comes first, while the table drop is handed to PlayDbManger.async;
        // the group variant below calls deleteUserTables directly instead.
        PlayDbManger.async {
            PlayDbManger.getInstance().dropMessageTable(defaultUid, pop)
        }
        BusProvider.post(Event(3, null))
        BusProvider.post(Event(1, null))
    }

    fun clearGroupHistory(pop: String?) {
        if (pop.isNullOrEmpty()) {
            return
        }
        session.reset()
        PlayDbManger.getInstance().deleteUserTables(pop)
        BusProvider.post(Event(1, null))
        BusProvider.post(Event(3, null))
        BusProvider.post(Event(4, null))
    }

    fun removeIfEmpty(conversation: ConversationLeaf?) {
        if (null == conversation) {
            return
        }
        // Removed only when it holds exactly zero messages.
        if (conversation.messages.size == 0) {
            removeConversation(conversation)
        }
    }


    private fun canShowOrderDialog(): Boolean {
        val sAppRouter = Router.services()
        val mRecord = sAppRouter.get<Record>(Record::class.java)
        // Comparing with true makes a missing Record service count as idle; any one of the three
        // states blocks the dialog.
        val showing = mRecord?.isRecording() == true || mRecord?.isLiving() == true || mRecord?.isPlaying() == true
        return !showing
    }

    fun showNewOrderDialog(message: KasImMessage) {
        if (!canShowOrderDialog()) {
            return
        }
        val mainBridge = Router.services().get<Main>(Main::class.java)
        val activity = mainBridge?.currentActivity()
        if (activity is FragmentActivity) {
            // The timestamp makes each dialog's fragment tag distinct; if the current activity is
            // not a FragmentActivity, nothing is shown.
            NewOrderDialog.newInstance(message).show(activity.supportFragmentManager, "NewOrderDialog" + System.currentTimeMillis())
        }
    }

    fun showOrderAgreementDialog(message: KasImMessage) {
        if (!canShowOrderDialog()) {
            return
        }
        val mainBridge = Router.services().get<Main>(Main::class.java)
        val activity = mainBridge?.currentActivity()
        if (activity is FragmentActivity) {
            OrderAgreementDialog.newInstance(message).show(activity.supportFragmentManager, "OrderAgreementDialog" + System.currentTimeMillis())
        }
    }

    fun updateUnread(msgs: Int) {
        // Overwrites the session's system unread count rather than adding to it.
        session.systemUnread = (msgs)
    }

    fun updateState(general: Boolean, moment: Boolean) {
        session.persist(general, moment)
    }

    fun saveMessage(mMessage: KasImMessage?) {
        // Passes the message to session.removeMessage; PlayMessageRow calls this when accepting an
        // order fails with code 5201.
        session.removeMessage(mMessage)
    }
}
