/*
 * A looping banner view that puts a ViewPager and a row of indicator dots in one FrameLayout.
 * setPages builds a fresh adapter whose pages are inflated from the creator's layout and bound by
 * its holder. The dots are rebuilt whenever the pages or the indicator drawables change, and
 * repainted on every page selection. Auto-turning is a Runnable that posts itself again, advances
 * only while turning is set, and pauses while the view is off the window.
 */
package com.jalvebex.miroro.widget.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvebex.miroro.widget.convenientbanner.holder.CBViewHolderCreator;
import com.jalvebex.miroro.widget.convenientbanner.holder.Holder;

import java.util.List;

/**
 * A banner: pages from a list, made by a {@link CBViewHolderCreator}, with page indicators and
 * optional turning to the next page at an interval (round to the first after the last).
 */
public class ConvenientBanner<T> extends FrameLayout {

    private final ViewPager viewPager;
    private final LinearLayout indicatorContainer;
    private CBViewHolderCreator<T> creator;
    private List<T> data;
    private int[] indicatorRes;
    private long turningInterval;
    private boolean turning;

    /**
     * Each run moves one page ahead with animation and wraps round, so with 3 pages index 2 goes
     * to 0. With one page or none nothing moves, but the task keeps reposting while turning is
     * true.
     */
    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (turning && data != null && data.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % data.size(), true);
            }
            // Reposting itself is what keeps the banner turning, and once turning is false the
            // chain ends here.
            if (turning) {
                postDelayed(this, turningInterval);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorContainer = new LinearLayout(context);
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The dots sit centred at the bottom over the pager until setPageIndicatorPosition changes
        // their gravity and margins.
        addView(indicatorContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        // Every page change, whether by swipe or by turnTask, repaints the dots.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicators();
            }
        });
    }

    /**
     * The data list is kept by reference, so after changing it, call notifyDataSetChanged to bring
     * the pager and dots up to date.
     */
    public ConvenientBanner<T> setPages(CBViewHolderCreator<T> creator, List<T> data) {
        this.creator = creator;
        this.data = data;
        viewPager.setAdapter(new BannerAdapter());
        rebuildIndicators();
        return this;
    }

    /** Two drawables: a page's indicator when not shown and when shown. */
    public ConvenientBanner<T> setPageIndicator(int[] indicatorRes) {
        // Index 0 is drawn for pages not shown and index 1 for the shown page; fewer than two
        // drawables means no dots.
        this.indicatorRes = indicatorRes;
        rebuildIndicators();
        return this;
    }

    public ConvenientBanner<T> setPageIndicatorPosition(int gravity, int left, int top, int right, int bottom) {
        // The params set in the constructor are reused, so only gravity and margins change.
        LayoutParams lp = (LayoutParams) indicatorContainer.getLayoutParams();
        lp.gravity = gravity;
        lp.setMargins(left, top, right, bottom);
        indicatorContainer.setLayoutParams(lp);
        return this;
    }

    public ConvenientBanner<T> startTurning(long interval) {
        // Stopping first removes any pending run, so calling this twice never leaves two chains
        // turning. The interval is in milliseconds, the unit postDelayed uses.
        stopTurning();
        turningInterval = interval;
        turning = true;
        postDelayed(turnTask, interval);
        return this;
    }

    public void stopTurning() {
        turning = false;
        // The flag stops the chain from reposting, and removeCallbacks drops the run already
        // queued.
        removeCallbacks(turnTask);
    }

    public void notifyDataSetChanged() {
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
        rebuildIndicators();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending runs are dropped while the view is off the window, but turning stays set so
        // onAttachedToWindow can resume with the same interval.
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            // Removing first means attaching twice never queues two runs.
            removeCallbacks(turnTask);
            postDelayed(turnTask, turningInterval);
        }
    }

    private void rebuildIndicators() {
        indicatorContainer.removeAllViews();
        // There are no dots without two drawables or with fewer than two pages. The container is
        // cleared first, so old dots are gone either way.
        if (indicatorRes == null || indicatorRes.length < 2 || data == null || data.size() < 2) {
            return;
        }
        // 3dp as pixels, truncated: at density 1.5 that is 4px on each side.
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            indicatorContainer.addView(dot, lp);
        }
        updateIndicators();
    }

    private void updateIndicators() {
        // The dot at the pager's current index gets drawable 1 and all the others get 0. With no
        // dots the loop does nothing, so indicatorRes is never read.
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            ((ImageView) indicatorContainer.getChildAt(i)).setImageResource(indicatorRes[i == current ? 1 : 0]);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so edited items show
            // their new data.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated anew with a fresh holder, and nothing is reused between
            // positions.
            View view = LayoutInflater.from(container.getContext()).inflate(creator.getLayoutId(), container, false);
            Holder<T> holder = creator.createHolder(view);
            holder.bindData(data.get(position));
            container.addView(view);
            // The view itself is the page's key, matching isViewFromObject.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
