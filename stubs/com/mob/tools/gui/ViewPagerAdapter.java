// Stand-in for MobTools (com.mob.tools.gui.ViewPagerAdapter): the pages of a MobViewPager.
package com.mob.tools.gui;

import android.view.View;
import android.view.ViewGroup;

public abstract class ViewPagerAdapter {
    public abstract int getCount();

    public abstract View getView(int index, View convertView, ViewGroup parent);

    public void onScreenChange(int currentScreen, int lastScreen) {
    }
}
