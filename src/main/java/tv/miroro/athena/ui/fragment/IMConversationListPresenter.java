/*
 * Loads the conversation list for one group and runs the unfollow and blacklist requests for the
 * conversation list fragment. The list is taken once in the constructor and exposed as a public
 * field, which the fragment's adapter renders directly. Network callbacks report back only while a
 * view is attached. A successful unfollow still changes the data and posts IMSubscribeEvent after
 * the view has gone.
 */
package tv.miroro.athena.ui.fragment;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.model.event.IMSubscribeEvent;
import tv.miroro.athena.model.im.AbstractConversation;
import tv.miroro.athena.toolkit.http.ImApi;
import tv.miroro.athena.ui.base.IMBasePresenter;
import tv.miroro.athena.utils.IMUtils;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.basis.router.facade.listener.SimpleCallback;
import tv.miroro.zues.eventbus.BusProvider;

/**
 * IM会话列表presenter
 *
 */
public class IMConversationListPresenter extends IMBasePresenter<IMConversationListFragment>{

    private String groupName;
    /**
     * The same list object the fragment's adapter holds, so changes here appear after
     * view.refreshList().
     */
    public final List<AbstractConversation> conversations;



    public IMConversationListPresenter(String groupName){
        this.groupName=groupName;
        this.conversations=ChatSessionManager.getInstance().getConversations(this.groupName);
    }

    /**
     * 取关
     */
    public void unsubscribe(final AbstractConversation conversation){
        // Request parameters are a JSON string with a single "_fromView" entry.
        String params=IMUtils.toJsonString("_fromView", "35");
        ImApi.unsubscribe(new Callback<JSONObject>() {
            @Override
            public void onStart() {
                if(!isViewAttached()){
                    return;
                }
                view.showLoading(true);
            }

            @Override
            public void onSuccess(JSONObject result) {
                // Runs even when no view is attached: the conversation is destroyed and moved to
                // "stranger" regardless, and only the UI calls are guarded.
                conversation.destroy();
                ChatSessionManager.getInstance().getComposite("stranger");
                conversation.moveToGroup("stranger");

                if(isViewAttached()){
                    view.showLoading(false);
                    view.refreshList();
                }
                // Posted after the list change with false for this id, so other screens can update
                // their follow state.
                BusProvider.post(new IMSubscribeEvent(conversation.id,false));
            }

            @Override
            public void onFailure(int code, String message, Throwable e) {
                if(!isViewAttached()){
                    return;
                }
                view.showLoading(false);
                view.showError(false,code,message);
            }
        },conversation.id,params);
    }

    /**
     * 拉入黑名单
     */
    public void addToBlacklist(final AbstractConversation conversation){
        ImApi.updateBlacklist(true, conversation.id, new SimpleCallback() {
            @Override
            public void onStart() {
                if(!isViewAttached()){
                    return;
                }
                view.showLoading(true);
            }

            // On success the conversation stays in the list; the only feedback is a toast built
            // from senderName.
            @Override
            public void onSuccess() {
                if(!isViewAttached()){
                    return;
                }
                view.showLoading(false);
                view.showAddBlacklistSuccess(conversation.senderName);
            }

            @Override
            public void onFailure(int code, String message, Throwable e) {
                if(!isViewAttached()){
                    return;
                }
                view.showLoading(false);
                view.showError(false,code,message);
            }
        });
    }


}
