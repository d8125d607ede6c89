/*
 * Keeps a cached copy of the conversation list from PlayImManager and pushes it to the attached
 * list fragment. updateForLoginState reads the uid from the Router Data service. A missing or
 * empty uid shows the empty state; otherwise the list is reloaded from the manager and sent to the
 * view.
 */
package tv.miroro.play.ui.im

import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Data
import tv.miroro.play.ui.base.BasePresenter
import tv.miroro.play.ui.im.core.PlayImManager

/**
 * @file PlayConversationListPresenter
 *
 * @brief 私信列表Presenter类
 */
class PlayConversationListPresenter : BasePresenter<PlayConversationListFragment>() {
    var conversations = PlayImManager.getInstance().getConversations()
    private set

    /**
     * 刷新私信
     *
     */
    fun refreshConversations() {
        conversations = PlayImManager.getInstance().getConversations()
        getView()?.updateConversations(conversations)
    }

    fun clearConversations() {
        // A new empty list is assigned rather than clearing the current one, so the list
        // previously returned by the manager is not mutated.
        conversations = ArrayList()
        getView()?.showEmptyConversations(conversations)
    }

    fun updateForLoginState() {
        val data = Router.getInstance().getService(Data::class.java)
        val uid = data?.getString("uid", "")
        if (uid.isNullOrEmpty()) {
            clearConversations()
        } else {
            refreshConversations()
        }
    }
}
