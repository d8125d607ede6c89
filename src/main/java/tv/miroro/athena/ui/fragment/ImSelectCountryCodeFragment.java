/*
 * Shows the area codes held by ImCountryCodePresenter in a RecyclerView and posts the tapped code
 * on the event bus. The presenter is created in onCreate, attached and asked to fetch in initData,
 * and detached in onDestroyView so that late replies are dropped. The adapter reads
 * presenter.countryCodes directly, and notifyAdapter is the hook the presenter calls after
 * refilling that list.
 */
package tv.miroro.athena.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.miroro.athena.R;
import tv.miroro.athena.model.CountryCode;
import tv.miroro.athena.model.event.ImCountryCodeEvent;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.zues.eventbus.BusProvider;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;

public class ImSelectCountryCodeFragment extends IMBaseFragment {
    private ImCountryCodePresenter presenter;
    private RecyclerView recyclerView;


    public static ImSelectCountryCodeFragment newInstance() {
        return new ImSelectCountryCodeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ImCountryCodePresenter();
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_select_country, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        recyclerView.setClipToPadding(false);
        // The adapter is built on presenter.countryCodes, so the presenter has to exist before
        // createView, which is why onCreate creates it.
        adapter = new MyAdapter(R.layout.im_item_country_code, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // Index i is looked up in the presenter's list, the same list the adapter renders.
                CountryCode code = presenter.countryCodes.get(i);
                if (code != null) {
                    ImCountryCodeEvent event = new ImCountryCodeEvent();
                    event.countryCode = code.countryCode;
                    // The chosen code leaves as an ImCountryCodeEvent, and the host activity is
                    // then closed.
                    BusProvider.post(event);
                    getActivity().finish();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    protected void initData() {
        presenter.attachView(this);
        presenter.fetchCountryCodes();
    }

    @Override
    public void onDestroyView() {
        // Detaching before super means presenter callbacks stop reaching this fragment once its
        // views are torn down.
        presenter.detachView();
        super.onDestroyView();
    }

    private MyAdapter adapter;

    class MyAdapter extends CommonRecyclerViewAdapter<CountryCode> {
        public MyAdapter(int layoutId, OnItemClickListener listener) {
            super(presenter.countryCodes, layoutId, listener);
        }

        @Override
        public void convert(ViewHolder viewHolder, CountryCode t) {
            if (t == null) {
                return;
            }
            viewHolder.setText(R.id.tv_country, t.countryName);
            // The code is shown with a plus sign in front, so 86 is displayed as "+86".
            viewHolder.setText(R.id.tv_country_code, "+" + t.countryCode);
        }
    }

    public void notifyAdapter() {
        // The null check covers a call that arrives before createView has built the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


}
