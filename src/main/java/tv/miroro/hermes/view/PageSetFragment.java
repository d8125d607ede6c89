/*
 * Shows the emoji pages of one category. newInstance puts the category index and display options
 * in the arguments. onViewCreated reads them back, fetches that category's emojis from
 * CSEmojiManager and, when the list is not empty, wires an inner EmojViewPager to a tab strip.
 * Emoji clicks go to the EmojiClickListener given to newInstance.
 */
package tv.miroro.hermes.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tv.miroro.hermes.CSEmojiManager;
import tv.miroro.hermes.EmojiClickListener;
import tv.miroro.hermes.R;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.hermes.model.Emojicon;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

public class PageSetFragment extends Fragment {

    private EmojiClickListener listener;
    private ArrayList<Emojicon> emojis;
    private EmojiOptions options;
    /**
     * Category id passed to CSEmojiManager.getEmojis; stays 0 when there are no arguments.
     */
    private int pageIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hermes_emoji_viewpager_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            pageIndex = args.getInt("bundle_key");
            options = args.getParcelable("displayOptions");
        }
        // The result is cast to ArrayList, so a different List implementation would fail here with
        // ClassCastException.
        emojis = (ArrayList<Emojicon>) CSEmojiManager.getInstance().getEmojis(pageIndex);

        // With no emojis the pager and tabs are left unconfigured and the inflated layout shows as
        // it is.
        if(!Utils.isEmpty(emojis)) {
            EmojViewPager pager = (EmojViewPager) view.findViewById(R.id.emoji_viewPager);
            PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
            // Uses the child fragment manager because these pages are nested inside this fragment.
            pager.setup(getChildFragmentManager(), emojis, listener, options);
            tabs.setViewPager(pager);
            pager.setCurrentItem(0);
        }
    }

    public static PageSetFragment newInstance(int pageIndex, EmojiOptions options, EmojiClickListener listener) {
        PageSetFragment fragment = new PageSetFragment();
        fragment.setListener(listener);
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_key", pageIndex);
        bundle.putParcelable("displayOptions", options);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setListener(EmojiClickListener listener) {
        this.listener = listener;
    }
}
