/*
 * Builds one tab view per adapter page in a horizontal LinearLayout and keeps their selected state
 * in step with the ViewPager. setViewPager registers a page change listener and calls
 * notifyDataSetChanged, which rebuilds every tab through addTab and then calls select. select
 * records the position, restyles each tab's first child and invalidates; onDraw then paints the
 * indicator under the selected text tab. A click goes through setSelectItem, which moves the pager
 * and selects the tab directly.
 */
package tv.miroro.zues.widget.psts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs for a ViewPager: text tabs from the page titles with an indicator under the selected one,
 * or icon tabs when the adapter is an {@link IconTabProvider}. An adapter that is a
 * {@link RedDotProvider} gets a (hidden) red dot on each tab.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int TEXT_COLOR = 0xFF6B6B6B;
    private static final int SELECTED_TEXT_COLOR = 0xFF00A699;

    /**
     * One FrameLayout per page, in adapter order; child 0 is the tab content and an optional red
     * dot follows it.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    /**
     * Index of the selected tab for onDraw. It can exceed the tab count, which onDraw checks.
     */
    private int selected;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport lets the weighted tabs stretch across the strip's full width.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and the indicator needs it.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(SELECTED_TEXT_COLOR);
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Tabs are built from the adapter, so the adapter must be set on the pager first.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Swipes reach select through this listener; clicks go through setSelectItem.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Must follow setViewPager, since it reads the pager's adapter. Every tab view is recreated,
     * so references to old tab views go stale.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter);
        }
        select(pager.getCurrentItem());
    }

    private void addTab(final int position, PagerAdapter adapter) {
        FrameLayout tab = new FrameLayout(getContext());
        View content;
        // An icon adapter takes precedence: its tabs get no page title and no indicator.
        if (adapter instanceof IconTabProvider) {
            IconTabProvider provider = (IconTabProvider) adapter;
            LinearLayout box = new LinearLayout(getContext());
            box.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(provider.getPageIconResId(position));
            box.addView(icon);
            String text = provider.getPageIconText(position);
            // A null text leaves an icon-only tab.
            if (text != null) {
                TextView textView = new TextView(getContext());
                textView.setText(text);
                int color = provider.getPageIconTextColor(position);
                // 0 means no color was given, so the TextView keeps its default.
                if (color != 0) {
                    textView.setTextColor(color);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                Margins margins = provider.getPageIconMargins(position);
                if (margins != null) {
                    lp.setMargins(margins.left, margins.top, margins.right, margins.bottom);
                }
                box.addView(textView, lp);
            }
            content = box;
        } else {
            // Text tabs show the page title, centred, at 15 sp.
            TextView textView = new TextView(getContext());
            textView.setText(adapter.getPageTitle(position));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            content = textView;
        }
        // The 12 dp side padding matches the inset onDraw uses for the indicator.
        content.setPadding(dpToPx(12), 0, dpToPx(12), 0);
        // The content must stay child 0, because select reads it from there.
        tab.addView(content, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        if (adapter instanceof RedDotProvider) {
            RedDotProvider provider = (RedDotProvider) adapter;
            int[] range = provider.getRedDotRange(position);
            // range: {border, size} of the dot in px-independent dp
            int size = dpToPx(range != null && range.length > 1 ? range[1] : 6);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            if (range != null && range.length > 1 && range[0] > 0) {
                dot.setStroke(dpToPx(range[0]), Color.WHITE);
            }
            View dotView = new View(getContext());
            dotView.setBackground(dot);
            dotView.setVisibility(GONE);
            // Pinned to the tab's top end corner; the provider's margins move it inward, and every
            // dot starts GONE.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
            Margins margins = provider.getRedDotMargins(position);
            if (margins != null) {
                lp.setMargins(margins.left, margins.top, margins.right, margins.bottom);
            }
            tab.addView(dotView, lp);
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab's listener captures its own position.
                setSelectItem(position);
            }
        });
        // Width 0 with weight 1 splits the strip equally among the tabs.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    /** Selects a tab and its page. */
    public void setSelectItem(int position) {
        // Changing the current item also fires onPageSelected, so select may run twice with the
        // same result.
        if (pager != null && pager.getCurrentItem() != position) {
            pager.setCurrentItem(position);
        }
        select(position);
    }

    private void select(int position) {
        selected = position;
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // The casts rely on the structure addTab builds: a FrameLayout whose first child is
            // the content.
            View content = ((FrameLayout) tabsContainer.getChildAt(i)).getChildAt(0);
            boolean isSelected = i == position;
            content.setSelected(isSelected);
            if (adapter instanceof IconTabProvider) {
                IconTabProvider provider = (IconTabProvider) adapter;
                ImageView icon = (ImageView) ((LinearLayout) content).getChildAt(0);
                // Icon tabs switch image resources instead of text color.
                icon.setImageResource(isSelected ? provider.getPageSelectedIconResId(i) : provider.getPageIconResId(i));
            } else if (content instanceof TextView) {
                ((TextView) content).setTextColor(isSelected ? SELECTED_TEXT_COLOR : TEXT_COLOR);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No indicator for icon tabs, and none while selected is past the last tab, as when no
        // tabs exist yet.
        if (pager == null || pager.getAdapter() instanceof IconTabProvider || selected >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(selected);
        // A 2 dp bar along the strip's bottom, inset 12 dp from each side of the tab. The tab's
        // left and right come from tabsContainer, which starts at x 0, so they serve as canvas x.
        canvas.drawRect(tab.getLeft() + dpToPx(12), getHeight() - dpToPx(2), tab.getRight() - dpToPx(12), getHeight(), indicatorPaint);
    }

    /**
     * An adapter whose tabs are icons (normal and selected), with optional text beside them.
     */
    public interface IconTabProvider {
        int getPageIconResId(int position);

        int getPageSelectedIconResId(int position);

        /**
         * Optional members: text defaults to none, text color to getPageTextColor, and margins to
         * getPageMargins.
         */
        default String getPageIconText(int position) {
            return null;
        }

        default int getPageIconTextColor(int position) {
            return getPageTextColor(position);
        }

        default int getPageTextColor(int position) {
            // 0 tells addTab to keep the default text color.
            return 0;
        }

        default Margins getPageIconMargins(int position) {
            return getPageMargins(position);
        }

        default Margins getPageMargins(int position) {
            return null;
        }
    }

    /**
     * An adapter whose tabs carry a red dot: its {border, size} in dp and its margins.
     */
    public interface RedDotProvider {
        /**
         * May return null or a short array; addTab then draws a 6 dp dot without a ring.
         */
        int[] getRedDotRange(int position);

        /**
         * May return null, in which case the dot keeps zero margins.
         */
        Margins getRedDotMargins(int position);
    }
}
