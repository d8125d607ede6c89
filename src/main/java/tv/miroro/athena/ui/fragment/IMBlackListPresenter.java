/*
 * Fetches and removes contacts through ImApi for one of two lists, chosen by pageType, and reports
 * each result to the attached IMBlackListFragment. The public contacts list is read directly by
 * that fragment's adapter. It is changed only inside success callbacks, each followed by a call
 * that refreshes the view. Every callback returns at once when no view is attached, so nothing
 * touches a destroyed fragment. The blacklist is fetched whole each time, while the do-not-disturb
 * list is paged with a breakpoint key kept between calls.
 */
package tv.miroro.athena.ui.fragment;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.toolkit.http.ImApi;
import tv.miroro.athena.ui.base.IMBasePresenter;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.basis.router.facade.listener.SimpleCallback;
import tv.miroro.im.client.message.category.FlowWrapper;

public class IMBlackListPresenter extends IMBasePresenter<IMBlackListFragment> {
    /**
     * After any change to this list, updateContactList or showRemoveSuccess must run so the
     * adapter and count catch up.
     */
    public List<KasImContact> contacts=new ArrayList<KasImContact>();
    private int pageType;//1黑名单 2免打扰
    private String breakpoint;//分页key

    public IMBlackListPresenter(int pageType){
        this.pageType=pageType;
    }

    /**
     * Any pageType other than 1 is treated as the do-not-disturb list.
     */
    public void loadData(){
        if(pageType==1){
            loadBlacklist();
        }else{
            loadFriendsIgnoreList();
        }
    }

    public void removeContact(KasImContact contact){
        if(pageType==1){
            removeFromBlacklist(contact);
        }else{
            removeFromIgnoreList(contact);
        }

    }

    private void loadBlacklist(){
        ImApi.getBlacklist(new Callback<List<KasImContact>>() {
            @Override
            public void onStart() {
                if(!isViewAttached()){
                    return;
                }
                view.showPageStatus(1);
            }

            @Override
            public void onSuccess(List<KasImContact> kasImContacts) {
                if(!isViewAttached()){
                    return;
                }
                // Status 2 is set first; updateContactList may then switch to status 6 when the
                // list is empty.
                view.showPageStatus(2);
                // Each blacklist result replaces the whole list; a null result leaves it empty,
                // which leads to the empty status.
                contacts.clear();
                if(kasImContacts!=null){
                    contacts.addAll(kasImContacts);
                }
                view.updateContactList();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable getUserInfoError) {
                if(!isViewAttached()){
                    return;
                }
                view.showErrorStatus(errorCode);
            }
        });
    }

    private void removeFromBlacklist(final KasImContact contact){
        ImApi.updateBlacklist(false, contact.mId, new SimpleCallback() {
            @Override
            public void onStart() {
                if(!isViewAttached()){
                    return;
                }
                // The loading indicator turned on here is turned off in both onSuccess and
                // onFailure.
                view.showLoading(true);
            }

            @Override
            public void onSuccess() {
                if(!isViewAttached()){
                    return;
                }
                view.showLoading(false);
                // The contact object came from this same list through the fragment's click
                // handler, so it is removed before showRemoveSuccess counts the list again.
                contacts.remove(contact);
                view.showRemoveSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable updateBlackListError) {
                if(!isViewAttached()){
                    return;
                }
                view.showLoading(false);
                view.showRemoveError(errorCode,errorMsg);
            }
        });
    }

    private void loadFriendsIgnoreList(){
        // The key is captured when the request is sent so onSuccess can tell a first page from a
        // later one. For example, a first call sends null, clears the list and adds the page, and
        // stores the returned key. The next call sends that key and appends.
        final String requestKey=breakpoint;
        ImApi.getDisturbList(requestKey,new Callback<FlowWrapper<KasImContact>>() {
            @Override
            public void onStart() {
                if(!isViewAttached()){
                    return;
                }
                view.showPageStatus(1);
            }

            @Override
            public void onSuccess(FlowWrapper<KasImContact> kasImContactFlowWrapper) {
                if(!isViewAttached()){
                    return;
                }
                view.showPageStatus(2);
                // The page's items may be null; then nothing is added, but the breakpoint is still
                // updated below.
                List<KasImContact> temp=kasImContactFlowWrapper.getItems();
                if(requestKey==null){
                    contacts.clear();
                }
                if(temp!=null){
                    // Do-not-disturb results are paged, so each later page is added to what is
                    // already loaded; a first page replaces it.
                    contacts.addAll(temp);
                }
                // Stores the next-page key for the next loadData call; a null key makes the next
                // load start again from the first page.
                breakpoint=kasImContactFlowWrapper.getBreakpoint();
                view.updateContactList();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable getUserInfoError) {
                if(!isViewAttached()){
                    return;
                }
                view.showErrorStatus(errorCode);
            }
        });
    }

    private void removeFromIgnoreList(final KasImContact contact){
        // Removal here follows the same steps as removeFromBlacklist, using removeUndisturbed with
        // the contact's id.
        ImApi.removeUndisturbed(contact.mId, new SimpleCallback() {
            @Override
            public void onStart() {
                if(!isViewAttached()){
                    return;
                }
                view.showLoading(true);
            }

            @Override
            public void onSuccess() {
                if(!isViewAttached()){
                    return;
                }
                view.showLoading(false);
                // The list is changed only after the server confirms, so a failed removal leaves
                // the row in place and only shows an error.
                contacts.remove(contact);
                view.showRemoveSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable updateBlackListError) {
                if(!isViewAttached()){
                    return;
                }
                view.showLoading(false);
                view.showRemoveError(errorCode,errorMsg);
            }
        });
    }

}
