/*
 * Outer pager of emoji categories with one page per category: a PageSetFragment with emojis, or an
 * EmptySetFragment for a category that is not open. setup builds the category and fragment lists
 * in the same order and hands them to an adapter that also supplies the tab strip's icons. While
 * attached to a window the pager is registered on the event bus, so a ViewpagerScrollEvent can
 * toggle its focus flag.
 */
package tv.miroro.hermes.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.hermes.CSEmojiManager;
import tv.miroro.hermes.EmojiClickListener;
import tv.miroro.hermes.OpenEmojiClickListener;
import tv.miroro.hermes.event.ViewpagerScrollEvent;
import tv.miroro.hermes.model.EmojiCategory;
import tv.miroro.hermes.model.EmojiConfig;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.zues.eventbus.BusProvider;
import tv.miroro.zues.widget.psts.Margins;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;
import tv.miroro.zues.widget.viewpager.KasViewPager;

/**
 * 表情容器viewpager
 */

public class PageSetViewPager extends KasViewPager {

    public PageSetViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageSetViewPager(Context context) {
        super(context);
    }

    /**
     * Serves prebuilt fragments; categories and fragments are parallel lists, so index i in both
     * refers to the same category.
     */
    private static class PageSetPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

        private List<EmojiCategory> categories;
        private List<Fragment> fragments;

        PageSetPagerAdapter(FragmentManager fm,List<EmojiCategory> categories,List<Fragment> fragments) {
            super(fm);
            this.categories = categories;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        /**
         * Tabs take their icons from here; text color, title and margins return 0 or null.
         */
        @Override
        public int getPageIconResId(int position) {
            return categories.get(position).iconResId;
        }

        @Override
        public int getPageSelectedIconResId(int position) {
            return categories.get(position).selectedIconResId;
        }

        @Override
        public int getPageTextColor(int position) {
            return 0;
        }

        @Override
        public String getPageTitle(int arg0) {
            return null;
        }

        @Override
        public Margins getPageMargins(int i) {
            return null;
        }
    }

    /**
     * 设置表情adapter
     */
    public void setup(FragmentManager fm,EmojiOptions options,EmojiClickListener listener,OpenEmojiClickListener openEmojiClickListener){
        List<Integer> categoryIds = CSEmojiManager.getInstance().getCategoryIds(options);
        SparseArray<EmojiConfig> configArray = new SparseArray<>();
        // Indexes configs by category id, keeping only ids known to CSEmojiManager; a later config
        // with the same id replaces an earlier one.
        for(EmojiConfig config:options.emojiConfigs){
            if(CSEmojiManager.categoryIds.contains(config.categoryId)){
                configArray.put(config.categoryId, config);
            }
        }
        List<EmojiCategory> categories = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        for(Integer categoryId:categoryIds){
            categories.add(CSEmojiManager.categories.get(categoryId));
            EmojiConfig value = configArray.get(categoryId);
            // In mode 1 a category gets emoji pages only if its config exists with status 1, and
            // otherwise gets an empty page; other modes always get emoji pages. Example: mode 1,
            // ids [1, 2], and a status-1 config only for 1 gives [PageSetFragment(1),
            // EmptySetFragment(2, null config)].
            fragments.add((
                options.mode == 1 ?
                (value != null && value.status == 1 ? PageSetFragment.newInstance(categoryId, options,listener) : EmptySetFragment.newInstance(categoryId, value,openEmojiClickListener)) :
                PageSetFragment.newInstance(categoryId, options,listener))
            );
        }



        PageSetPagerAdapter pagerAdapter = new PageSetPagerAdapter(fm,categories,fragments);
        this.setAdapter(pagerAdapter);
        // Keeps every category page once created, so switching tabs does not rebuild them.
        this.setOffscreenPageLimit(categoryIds.size());
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
    }

    /**
     * During a drag on the first or last page, the parent is asked not to intercept, so the outer
     * container does not take the swipe. This method only sets that request and never clears it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //此处表情没加载出来时候不需要控制父viewpager不可拉动
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int currentIndex = getCurrentItem();
            if (getAdapter() != null) {
                if (currentIndex == getAdapter().getCount() - 1 || currentIndex == 0) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A scrollEnabled of false sets the no-focus flag, and true clears it.
     */
    @Subscribe
    public void onMessageEvent(ViewpagerScrollEvent event) {
        setNoFocus(!event.scrollEnabled);
    }
}
