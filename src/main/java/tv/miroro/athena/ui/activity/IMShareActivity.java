/*
 * Shows a wrap-content dialog activity for sharing content to a chat, with tabs that each hold an
 * IMShareFragment. initData decides the tabs: a recent-chats tab appears only when the session
 * manager has leaf entries, and the contacts tab is always present. The shared content comes from
 * the "imShareContent" intent extra and is handed to every tab's fragment.
 */
package tv.miroro.athena.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.IMShareContent;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.athena.ui.fragment.IMShareFragment;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

/**
 * IM 分享页面，以弹窗展示
 */
public class IMShareActivity extends IMBaseActivity{

  public static final int PAGE_RECENT = 0;
  public static final int PAGE_CONTACT = 1;

  /**
   * Tab order as PAGE_ constants; it is built in initData and read by the adapter for the count,
   * fragments and titles.
   */
  private int[] pageTypes;

  private PagerSlidingTabStrip tabStrip;
  private ViewPager viewPager;

  private IMShareContent shareContent;

  private class Adapter extends FragmentPagerAdapter {

    private Adapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return pageTypes != null ? pageTypes.length : 0;
    }

    @Override
    public Fragment getItem(int position) {
      if (pageTypes != null) {
        switch (pageTypes[position]) {
          case PAGE_RECENT:
            return IMShareFragment.newInstance(PAGE_RECENT, shareContent);
          case PAGE_CONTACT:
            return IMShareFragment.newInstance(PAGE_CONTACT, shareContent);
        }
      }
      // A type other than the two PAGE_ constants yields no fragment.
      return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      if (pageTypes != null) {
        switch (pageTypes[position]) {
          case PAGE_RECENT:
            return getString(R.string.im_str_recent);
          case PAGE_CONTACT:
            return getString(R.string.im_str_subscribe_btn);
        }
      }
      return "";
    }
  }

  @Override protected void FloatIMIconOnPause() {

  }

  @Override protected void FloatIMIconOnResume() {

  }


  @Override protected int setStatusBar() {
    return 0;
  }

  @Override public void initView() {
    setContentView(R.layout.im_dialog_share_to_miroro);
    // Tapping outside the dialog-sized window finishes the activity.
    setFinishOnTouchOutside(true);
    Window window = getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setAttributes(params);

    tabStrip = (PagerSlidingTabStrip) findViewById(R.id.share_miroro_tabs);
    viewPager = (ViewPager) findViewById(R.id.viewpager);

  }

  @Override public void initData() {
    // With no recent sessions, only the contacts tab is built.
    if (Utils.isEmptyList(ChatSessionManager.getInstance().getLeafList())) {
      pageTypes = new int[] { PAGE_CONTACT };
    } else {
      pageTypes = new int[] { PAGE_RECENT, PAGE_CONTACT };
    }

    // Assigned before setAdapter because getItem reads shareContent when it creates each tab's
    // fragment.
    shareContent = (IMShareContent) getIntent().getSerializableExtra("imShareContent");

    Adapter adapter = new Adapter(getSupportFragmentManager());
    // Keeps every tab alive, so switching tabs does not recreate fragments.
    viewPager.setOffscreenPageLimit(pageTypes.length);
    viewPager.setAdapter(adapter);
    viewPager.setCurrentItem(0);
    tabStrip.setViewPager(viewPager);
    tabStrip.setSelectItem(0);

    // A single tab needs no tab strip, so it is hidden.
    if (pageTypes.length == 1) {
      tabStrip.setVisibility(View.GONE);
    } else {
      tabStrip.setVisibility(View.VISIBLE);
    }
  }
}
