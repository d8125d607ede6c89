/*
 * Shows either the blacklist (pageType 1) or the do-not-disturb list (any other pageType) as a
 * scrolling list of contacts, each with a button to remove that contact. The fragment builds the
 * views and passes loads and removals to an IMBlackListPresenter. That presenter owns the contact
 * list the adapter shows and calls back into showPageStatus, updateContactList, showRemoveSuccess
 * and showRemoveError. Order matters: onCreate makes the presenter before initView hands its list
 * to the adapter. loadData attaches the fragment before any request. onDestroyView detaches it so
 * late callbacks are dropped.
 */
package tv.miroro.athena.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.PageStatus;

import tv.miroro.athena.IMUiCommons;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.widget.res.Res;
import tv.miroro.zues.eventbus.BusProvider;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.Resize;

public class IMBlackListFragment extends IMBaseFragment implements View.OnClickListener,View.OnTouchListener {
    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    private TextView countView;
    private IMBlackListPresenter presenter;
    private CommonRecyclerViewAdapter<KasImContact> adapter;
    private TextView titleView;
    private int pageType;//1黑名单 2免打扰

    /**
     * The page type goes into the fragment arguments, which Android keeps when it recreates the
     * fragment, so onCreate can always read it back.
     */
    public static IMBlackListFragment newInstance(int pageType){
        Bundle bundle=new Bundle();
        bundle.putInt("pageType",pageType);
        IMBlackListFragment fragment=new IMBlackListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present, so the fragment has to be built through newInstance;
        // otherwise getArguments returns null here.
        pageType=getArguments().getInt("pageType");
        presenter=new IMBlackListPresenter(pageType);
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.im_fragment_black_list,container,false);
        recyclerView=v.findViewById(R.id.lv_contact_list);
        recyclerView.setUpDefault();
        // Pull-to-refresh is off, so only load-more and the empty view's reload button start
        // another request.
        recyclerView.setPullToRefreshEnabled(false);

        emptyView=v.findViewById(R.id.empty_view);
        //add header view
        View headerView=inflater.inflate(R.layout.im_view_blacklist_header,container,false);
        countView=headerView.findViewById(R.id.tv_contact_count);
        // The adapter is built on presenter.contacts, so the presenter must exist before this
        // point; the presenter changes that list and then asks for notifyDataSetChanged.
        adapter=new CommonRecyclerViewAdapter<KasImContact>(presenter.contacts,R.layout.im_item_blacklist_list,new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // Adapter positions include header rows. With the one header added below, a click
                // on adapter position 1 maps to contacts index 0.
                int position=i-recyclerView.getHeaderViewCount();
                // Only the remove button starts an action; clicks elsewhere in the row are
                // ignored.
                if(view.getId()==R.id.tv_remove_blacklist){
                    presenter.removeContact(presenter.contacts.get(position));
                }
            }
        }) {
            @Override
            public void bind(ViewHolder viewHolder, KasImContact data) {
                String sign = data.mAutograph;
                if (Utils.isEmpty(sign)) {
                    // When the contact has no signature, the row shows a profile-id string built
                    // from mId instead.
                    sign = context.getString(R.string.im_profile_id, data.mId);
                }
                viewHolder.setImage(R.id.iv_image, data.mImage, IMUiCommons.getPlaceholderBgRes(data.mGender), Resize.avatar.size, Resize.avatar.size)
                        .setText(R.id.tv_name, data.mName)
                        .setText(R.id.tv_signature, sign)
                        .setImageResource(R.id.iv_gender, Res.getGenderIcon(data.mGender));

                // The button label follows the page type; any value other than 1 or 2 keeps the
                // label set in the layout.
                if(pageType==1){
                    viewHolder.setTextResource(R.id.tv_remove_blacklist,R.string.im_str_del_blacklist);
                }else if(pageType==2){
                    viewHolder.setTextResource(R.id.tv_remove_blacklist,R.string.im_str_del_friends_ignore_list);
                }

                // Registering the button as a click view is what routes its taps to onItemClick
                // with the button as the view.
                viewHolder.setClickViews(new int[]{R.id.tv_remove_blacklist});

            }
        };
        recyclerView.setAdapter(adapter);
        // The header holds the count label that updateContactList fills.
        recyclerView.addHeaderView(headerView);

        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // For the do-not-disturb list this fetches the next page using the stored
                // breakpoint; for the blacklist it fetches the whole list again and replaces it.
                presenter.loadData();
            }
        });

        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reload goes through the fragment's loadData, so it repeats the network
                // check rather than calling the presenter directly.
                loadData();
            }
        });
        v.findViewById(R.id.back_icon).setOnClickListener(this);
        titleView=v.findViewById(R.id.tittle_name);
        // onTouch always returns true, so touches that reach the root view stop here and are not
        // passed to views behind this layout.
        v.setOnTouchListener(this);
        return v;
    }

    @Override
    public void loadData() {
        // The presenter must be attached before the request, because every presenter callback
        // returns early when no view is attached.
        presenter.attachView(this);
        if(pageType==1){
            titleView.setText(R.string.im_settings_blacklist);
        }else{
            titleView.setText(R.string.im_settings_friends_ignore);
        }
        // With no network, status 3 is shown in the empty view and no request is made.
        if(!AppUtils.isNetworkAvailable()){
            // no network
            showPageStatus(3);
            return;
        }
        presenter.loadData();
    }

    @Override
    public void showPageStatus(int status) {
        switch (status){
            case 1: // loading
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showView(1);
                break;
            case 2: // loaded
                emptyView.showView(2);
                recyclerView.setVisibility(View.VISIBLE);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyView.showView(status);
                break;
            case 7: // no more items
                T.show(context, R.string.im_str_nomoredata);
                recyclerView.setHasMoreItems(false);
                break;
            case 8: // more items available
                recyclerView.setHasMoreItems(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching before super means requests still running find no view and skip their UI
        // updates.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_icon) {
            // Back is not handled here; it is posted on the event bus as an IMEvent with action 2.
            IMEvent event=new IMEvent();
            event.action=2;
            BusProvider.post(event);
        }
    }

    public void updateContactList(){
        // An empty list switches to status 6, which hides the list.
        if(Utils.isEmpty(presenter.contacts)){
            // empty list
            showPageStatus(6);
        }else{
            if(pageType==1){
                // The count is formatted into the page's string; three contacts gives that string
                // with 3.
                countView.setText(context.getString(R.string.im_blacklist,presenter.contacts.size()));
            }else{
                countView.setText(context.getString(R.string.im_friends_msg_ignore,presenter.contacts.size()));
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void showErrorStatus(int code) {
        // The request's error code is turned into one of the page statuses handled by
        // showPageStatus.
        showPageStatus(PageStatus.fromErrorCode(code));
    }

    public void showRemoveSuccess() {
        if(pageType==1){
            T.show(context,R.string.im_remove_from_blacklist_success);
        }else{
            T.show(context,R.string.im_remove_from_friends_ignore_success);
        }
        // The presenter has already removed the contact, so this refreshes the count and rows, or
        // shows status 6 when the last contact was removed.
        updateContactList();
    }

    public void showRemoveError(int code, String message) {
        // A server message is shown when present; otherwise a failure text chosen by page type is
        // used.
        if(Utils.isEmpty(message)){
           if(pageType==1){
                message=context.getString(R.string.im_remove_from_blacklist_failture);
            }else{
                message=context.getString(R.string.im_remove_from_friends_ignore_failture);
            }
        }
        T.show(context,message);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
