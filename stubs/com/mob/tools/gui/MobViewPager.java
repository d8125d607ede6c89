// Stand-in for MobTools (com.mob.tools.gui.MobViewPager): shows one adapter page at a time; a
// horizontal fling moves to the next or previous page.
package com.mob.tools.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MobViewPager extends FrameLayout {
    private ViewPagerAdapter adapter;
    private int current;
    private View page;
    private final GestureDetector detector;

    public MobViewPager(Context context) {
        this(context, null);
    }

    public MobViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (adapter == null || Math.abs(vx) < Math.abs(vy)) {
                    return false;
                }
                int next = current + (vx < 0 ? 1 : -1);
                if (next < 0 || next >= adapter.getCount()) {
                    return false;
                }
                showScreen(next);
                return true;
            }
        });
    }

    public void setAdapter(ViewPagerAdapter adapter) {
        this.adapter = adapter;
        page = null;
        removeAllViews();
        current = 0;
        if (adapter != null && adapter.getCount() > 0) {
            showScreen(0);
        }
    }

    private void showScreen(int screen) {
        int old = current;
        current = screen;
        View v = adapter.getView(screen, page, this);
        if (v != page) {
            removeAllViews();
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            page = v;
        }
        adapter.onScreenChange(screen, old);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return detector.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }
}
