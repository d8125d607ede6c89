/*
 * Panel view that inflates the emoji menu layout and, on init, connects a PageSetViewPager to a
 * PagerSlidingTabStrip. The pager receives the options and both listeners. The tab strip is sized
 * to one icon width for each category id that CSEmojiManager reports for the options. init must be
 * called after construction, because the pager and tabs are looked up in the inflated layout.
 */
package tv.miroro.hermes.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import tv.miroro.hermes.CSEmojiManager;
import tv.miroro.hermes.EmojiClickListener;
import tv.miroro.hermes.OpenEmojiClickListener;
import tv.miroro.hermes.R;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;

/**
 * 封装使用多配置表情的控件
 */

public class CSEmojiLayout extends LinearLayout {

  /**
   * Column and row counts for big and normal grids; EmojiFragment reads the two column counts to
   * set its grid columns.
   */
  public static final int COLUM_COUNT_BIG = 5;
  public static final int COLUM_COUNT_NORMAL = 6;
  public static final int ROW_COUNT_BIG = 2;
  public static final int ROW_COUNT_NORMAL = 3;
  private Context context;
  public CSEmojiLayout(Context context) {
    this(context, null);
  }

  public CSEmojiLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.hermes_emoji_menu, this, true);
    this.context = context;
  }

  /**
   * 初始化表情菜单
   *
   * @param name 表情的配置据
   */
  @Deprecated
  public void init(FragmentManager manager,String name, EmojiClickListener listener) {
    // The deprecated overload builds default options (mode 0, gif on, the given name) and passes
    // no open listener.
    EmojiOptions options = new EmojiOptions();
    options.mode = 0;
    options.gifEnabled = true;
    options.name = name;
    init(manager,options,listener,null);
  }

  public void init(FragmentManager manager,EmojiOptions options,EmojiClickListener listener,OpenEmojiClickListener openEmojiClickListener){
    // A null options argument is replaced with defaults, so the pager and the category lookup
    // always receive an instance.
    if(options == null){
      options = new EmojiOptions();
    }
    PageSetViewPager viewPager = (PageSetViewPager) findViewById(R.id.emoji_viewPager);
    viewPager.setup(manager,options,listener,openEmojiClickListener);
    PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.emoji_tabs);
    // Each tab is as wide as the intrinsic width of one emoticon drawable; for example, 4
    // categories with a 40px icon give a 160px strip.
    int itemWidth = ContextCompat.getDrawable(context,R.drawable.hermes_emoticon_01_n).getIntrinsicWidth();
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabs.getLayoutParams();
    final List<Integer> indexStr = CSEmojiManager.getInstance().getCategoryIds(options);
    layoutParams.width = indexStr.size() * itemWidth;
    // With more than one category, the pager is moved to page 1 before the tabs are bound and then
    // set back to 0, so the final selection is page 0 and is reached through a page change.
    if (indexStr.size() > 1){
      viewPager.setCurrentItem(1);
    }
    tabs.setViewPager(viewPager);
    viewPager.setCurrentItem(0);
  }

}
