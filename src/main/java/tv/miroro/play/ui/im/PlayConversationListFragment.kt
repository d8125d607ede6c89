/*
 * Shows the play conversations in a RecyclerView backed by items, which
 * PlayConversationListPresenter fills through updateConversations. Bus events ask the presenter to
 * reload or clear the list. A tap either posts a PageEvent to the hosting IM entrance fragment or
 * opens the chat through the Play router service.
 */
package tv.miroro.play.ui.im

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalvebex.miroro.widget.EmptyLoadingView
import tv.miroro.athena.model.im.AbstractConversation
import tv.miroro.athena.model.im.ConversationLeaf
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Play
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.play.R
import tv.miroro.play.data.event.Event
import tv.miroro.play.data.event.PageEvent
import tv.miroro.play.ui.base.BaseFragment
import tv.miroro.widget.res.Res
import tv.miroro.zues.eventbus.BusProvider
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter

/**
 * The list of play conversations. A tap opens the chat: as a page of the IM entrance when inside
 * it, otherwise through Play.openConversation.
 */
class PlayConversationListFragment : BaseFragment() {

    private val presenter = PlayConversationListPresenter()
    /**
     * The adapter reads this same list, so its contents are replaced in place and the adapter is
     * notified; the list object is never swapped.
     */
    private val items = ArrayList<AbstractConversation>()
    private var adapter: CommonRecyclerViewAdapter<AbstractConversation>? = null

    companion object {
        fun newInstance(): PlayConversationListFragment = PlayConversationListFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_fragment_conversation_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rvConversation)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = object : CommonRecyclerViewAdapter<AbstractConversation>(items, R.layout.play_item_conversation, OnItemClickListener { _, position ->
            openConversation(items.getOrNull(position))
        }) {
            override fun bindItem(holder: ViewHolder, item: AbstractConversation) {
                // Falls back to the conversation id when no sender name is known. Only a
                // ConversationLeaf has content; other conversations show an empty line.
                holder.setText(R.id.tvName, item.senderName ?: item.id)
                holder.setText(R.id.tvContent, (item as? ConversationLeaf)?.getContent(false) ?: "")
                holder.setText(R.id.tvUnread, item.unreadCount.toString())
                // The unread badge is hidden at zero.
                holder.setVisible(item.unreadCount > 0, R.id.tvUnread)
                holder.loadImage(R.id.ivAvatar, item.title, Res.defaultPlaceholder(), 0, 0)
            }
        }
        recyclerView.adapter = adapter
        // The presenter is attached and the bus registered before the first load, so both its
        // results and later events reach a live view.
        presenter.attachView(this)
        BusProvider.register(this)
        presenter.updateForLoginState()
    }

    override fun onDestroyView() {
        // Unregistering first keeps events from reaching a presenter whose view is already
        // detached.
        BusProvider.unregister(this)
        presenter.detachView()
        super.onDestroyView()
    }

    @Subscribe
    fun onEvent(event: Event) {
        // Events that arrive after the view is gone are dropped.
        if (isViewDestroyed()) return
        when (event.what) {
            // Events 1 and 3 both trigger a fresh load for the current login state, and event 4
            // empties the list.
            1, 3 -> presenter.updateForLoginState()
            4 -> presenter.clearConversations()
        }
    }

    fun updateConversations(conversations: List<AbstractConversation>) {
        items.clear()
        items.addAll(conversations)
        adapter?.notifyDataSetChanged()
        // The status shown depends only on whether the list ended up empty.
        view?.findViewById<EmptyLoadingView>(R.id.emptyView)?.let {
            if (items.isEmpty()) it.showView(6) else it.showView(2)
        }
    }

    fun showEmptyConversations(conversations: List<AbstractConversation>) {
        updateConversations(conversations)
    }

    private fun openConversation(conversation: AbstractConversation?) {
        conversation ?: return
        // Inside the entrance, the chat opens as one of its pages through the bus, carrying this
        // conversation's id, name and image. Anywhere else it opens as a screen through the
        // router.
        if (parentFragment is PlayIMEntranceFragment) {
            val event = PageEvent()
            event.context = activity
            event.page = 2
            event.toUid = conversation.id
            event.toNickName = conversation.senderName
            event.toImage = conversation.title
            BusProvider.post(event)
        } else {
            // A fragment that is no longer in an activity opens nothing.
            val activity = activity ?: return
            Router.services().get(Play::class.java)?.openConversation(activity, conversation.id, conversation.senderName, conversation.title, null, null)
        }
    }
}
