/*
 * Pager that splits a flat emoji list into pages of EmojiFragment and shows them through a
 * FragmentStatePagerAdapter with indicator icons. It registers on BusProvider when attached and
 * unregisters when detached. While attached, ViewpagerScrollEvent posts, such as those
 * EmojiFragment sends around a long-press preview, switch it through setNoFocus.
 */
package tv.miroro.hermes.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.hermes.EmojiClickListener;
import tv.miroro.hermes.R;
import tv.miroro.hermes.event.ViewpagerScrollEvent;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.hermes.model.Emojicon;
import tv.miroro.zues.eventbus.BusProvider;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.psts.Margins;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;
import tv.miroro.zues.widget.viewpager.KasViewPager;

/**
 * 多配置表情分类之间切换的viewPager
 */

public class EmojViewPager extends KasViewPager {


  public EmojViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public EmojViewPager(Context context) {
    super(context);
  }

    /**
     *设置表情的种类
     * @param manager fragment的管理器
     * @param emojis 表情集合
     * @param clickListener
     */
  public void setup(FragmentManager manager, ArrayList<Emojicon> emojis, EmojiClickListener clickListener,EmojiOptions options) {
    // A null manager or an empty list returns early, leaving any earlier adapter in place.
    if(manager == null || Utils.isEmpty(emojis)){
      return;
    }

    int count = emojis.size();
    int colum = 6;
    // Normal style holds 3 rows × 6 columns minus one slot, which is 17 emojis for each page.
    int emojiCount = 3 * colum - 1;

    Emojicon emojicon = emojis.get(0);
    boolean bigStyle = false;

    // The type of the first emoji decides the style of every page: "1" or "2" selects big style,
    // with 5 columns and 10 emojis for each page.
    if(!Utils.isEmpty(emojicon.mType) && (emojicon.mType.equals("1") || emojicon.mType.equals("2"))){
      bigStyle = true;
    }

    if(bigStyle){
      colum = 5;
      emojiCount = 10;
    }

    // Ceiling division; for example, 40 normal emojis give 40/17 = 2 with remainder 6, so 3 pages.
    int numPages = count / emojiCount + (((count % emojiCount) == 0) ? 0 : 1);

    List<EmojiFragment> fragments = new ArrayList<>();
    for (int i = 0; i < numPages; i++) {

      ArrayList<Emojicon> list = new ArrayList<>();
      // The last page takes only the remaining items, starting at offset i × emojiCount.
      if (i == (numPages - 1)) {
        int first = i * emojiCount;
        int last = count - first;
        for (int j = 0; j < last; j++) {
          list.add(emojis.get(first + j));
        }

        if (!bigStyle) {
          // Pads with "space" items so that backspace ends a row. With last = 6, p = 6−0−1 = 5,
          // which gives 12 cells. With last = 17, p = 0, which gives 18 cells. In big style, no
          // padding or backspace is added.
          int p = colum - last % colum - 1;
          for (int j = 0; j < p; j++) {
            Emojicon e = new Emojicon();
            e.mEmojiStr = "space";
            e.mDrawableId = 0;
            e.mStaticDrawableId = 0;
            list.add(e);
          }

          // 最后一页末尾放删除键
          Emojicon e = new Emojicon();
          e.mEmojiStr = "backspace";
          e.mDrawableId = 0;
          e.mStaticDrawableId = R.drawable.hermes_emoji_icon_back;

          list.add(e);
        }
      } else {
        for (int j = 0; j < emojiCount; j++) {
          list.add(emojis.get(i * emojiCount + j));
        }
      }

      EmojiFragment fragment = EmojiFragment.newInstance(list,options);
      fragment.setClickListener(clickListener);
      fragments.add(fragment);
    }

    EmojiViewPagerAdapter viewPagerAdapter = new EmojiViewPagerAdapter(manager, fragments);
    setAdapter(viewPagerAdapter);
    // The offscreen limit equals the page count, so every page stays alive.
    setOffscreenPageLimit(numPages);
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

  @Subscribe
  public void onMessageEvent(ViewpagerScrollEvent viewpagerScrollEvent){
    setNoFocus(!viewpagerScrollEvent.scrollEnabled);
  }


  /**
   * Adapter that returns the same normal and selected indicator drawables for every page, with no
   * text, no color and no margins.
   */
  private static class EmojiViewPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

    private List<EmojiFragment> fragments;

    EmojiViewPagerAdapter(FragmentManager fm, List<EmojiFragment> fragments) {
      super(fm);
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

    @Override
    public int getPageIconResId(int position) {
      return R.drawable.hermes_emoji_pager_indicator_n;
    }

    @Override
    public int getPageSelectedIconResId(int position) {
      return R.drawable.hermes_emoji_pager_indicator_p;
    }

    @Override
    public String getPageIconText(int position) {
      return null;
    }

    @Override
    public int getPageIconTextColor(int position) {
      return 0;
    }

    @Override
    public Margins getPageIconMargins(int position) {
      return null;
    }
  }
}
