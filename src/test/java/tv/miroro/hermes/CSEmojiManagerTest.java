/*
 * Robolectric tests for CSEmojiManager: loading emoji sets, turning codes such as "[1_smile]" into
 * image spans, the result data for big emoji, inserting into and deleting from an EditText, and
 * the CSEmojiLayout pager. All tests share the singleton manager, which loads its sets from assets
 * in the background. The @Before step waits until set 4 answers, and every later call then reads
 * the loaded sets. The layout tests call init with options and idle the main looper so the set
 * fragments get their views.
 */
package tv.miroro.hermes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.GridView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.miroro.hermes.model.EmojiConfig;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.hermes.model.Emojicon;
import tv.miroro.hermes.view.CSEmojiLayout;
import tv.miroro.hermes.view.EmojViewPager;
import tv.miroro.hermes.view.EmptySetFragment;
import tv.miroro.hermes.view.PageSetViewPager;
import tv.miroro.zues.widget.spanny.VerticalImageSpan;

@RunWith(RobolectricTestRunner.class)
public class CSEmojiManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CSEmojiManager manager;

    /** The app start parses the assets in the background; waits until the last set is in. */
    @Before
    public void awaitEmojis() throws InterruptedException {
        manager = CSEmojiManager.getInstance();
        // Polls up to 200 times at 50 ms, about 10 s, until "[4_dice]" turns into a span. That
        // shows set 4 is loaded, and the test treats it as the last set to arrive.
        for (int i = 0; i < 200 && spans(manager.buildSpannable(app, "[4_dice]", 40, null)) == 0; i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsSetsAndTurnsCodesIntoImages() {
        // Name "-1" lists all four sets and name "0" lists only sets 1 and 2.
        assertEquals(Arrays.asList(1, 2, 3, 4), manager.getCategoryIds(options("-1")));
        assertEquals(Arrays.asList(1, 2), manager.getCategoryIds(options("0")));
        List<Emojicon> first = manager.getEmojis(1);
        assertEquals(3, first.size());
        assertEquals("[1_smile]", first.get(0).mEmojiStr);
        assertEquals(R.drawable.hermes_em_1_smile, first.get(0).mStaticDrawableId);

        // "[9_none]" has no loaded emoji, so it stays as plain text and only two spans are made.
        Spanned text = manager.buildSpannable(app, "hi [1_smile] [2_star][9_none]", 40, null);
        VerticalImageSpan[] images = text.getSpans(0, text.length(), VerticalImageSpan.class);
        assertEquals(2, images.length);
        // "hi " takes offsets 0–2, so the 9-character "[1_smile]" is spanned from 3 to 12.
        assertEquals(3, text.getSpanStart(images[0]));
        assertEquals(12, text.getSpanEnd(images[0]));
        // 6dp (x1.0 density) above the 40px text size, square placeholder
        assertEquals(46, images[0].getDrawable().getBounds().height());
        assertEquals(46, images[0].getDrawable().getBounds().width());

        Emojicon dice = manager.getEmojis(4).get(0);
        // For "[4_dice]" with result "2" the manager returns two drawables: the set's gif and the
        // dice face for result 2. Unknown codes give null.
        assertArrayEquals(new int[]{R.drawable.hermes_gif_04, R.drawable.hermes_gif_dice_2},
                manager.getResultDrawableIds(app, "[4_dice]", "2", null, true));
        assertNull(manager.getResultDrawableIds(app, "[9_none]", "2", null, true));
    }

    @Test
    public void resultJsonOnlyForBigTypes() throws Exception {
        // A set 4 emoji gives type "2" with a random resultid between "1" and "3". A set 3 emoji
        // gives type "1" with no resultid, and a set 1 emoji gives no JSON at all.
        JSONObject dice = new JSONObject(CSEmojiManager.buildResultJson(manager.getEmojis(4).get(0)));
        assertEquals("2", dice.getString("type"));
        assertTrue(Arrays.asList("1", "2", "3").contains(dice.getString("resultid")));
        JSONObject hello = new JSONObject(CSEmojiManager.buildResultJson(manager.getEmojis(3).get(0)));
        assertEquals("1", hello.getString("type"));
        assertTrue(!hello.has("resultid"));
        assertNull(CSEmojiManager.buildResultJson(manager.getEmojis(1).get(0)));
    }

    @Test
    public void insertsEmojiAndDeletesBackwards() {
        EditText editText = new EditText(app);
        Emojicon smile = manager.getEmojis(1).get(0);
        // A limit of -1 inserts without any length check.
        CSEmojiManager.insertEmojicon(editText, smile, -1);
        CSEmojiManager.insertEmojicon(editText, manager.getEmojis(2).get(1), -1);
        assertEquals("[1_smile][2_star]", editText.getText().toString());
        assertEquals(2, spans(editText.getText()));

        Emojicon backspace = new Emojicon();
        backspace.mEmojiStr = "backspace";
        // the key deletes the whole image, not one character of its code
        CSEmojiManager.insertEmojicon(editText, backspace, -1);
        assertEquals("[1_smile]", editText.getText().toString());

        // past the limit nothing is inserted and a toast tells the limit
        CSEmojiManager.insertEmojicon(editText, smile, 17);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1_smile]", editText.getText().toString());
        assertEquals(app.getString(R.string.hermes_input_max_lenth, 17), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emojiLayoutShowsThePagesOfASet() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CSEmojiLayout layout = new CSEmojiLayout(activity);
        activity.setContentView(layout);
        final List<Emojicon> clicked = new ArrayList<>();
        EmojiOptions options = options("-1");
        // Clicks on emoji are gathered into clicked. The last init argument is null.
        layout.init(activity.getSupportFragmentManager(), options, new EmojiClickListener() {
            @Override
            public void onEmojiClick(Emojicon emojicon) {
                clicked.add(emojicon);
            }
        }, null);
        shadowOf(Looper.getMainLooper()).idle();

        PageSetViewPager sets = layout.findViewById(R.id.emoji_viewPager);
        // The outer pager has one page per set, which is four with options "-1".
        assertEquals(4, sets.getAdapter().getCount());
        // The first fragment in the fragment manager is the page of set 1, which has its own inner
        // pager of emoji pages.
        EmojViewPager pages = activity.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.emoji_viewPager);
        assertEquals(1, pages.getAdapter().getCount());
        // 3 emoji, 2 fillers, the delete key at the end of the row
        GridView grid = pages.findViewById(R.id.emoji_gridView);
        // Set 1 holds 3 emoji and fits on one page. Positions 3 and 4 are fillers and position 5
        // is the backspace key.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("backspace", ((Emojicon) grid.getAdapter().getItem(5)).mEmojiStr);
        // Position 4 is a filler, so the click reaches no listener. Position 1 reports the second
        // emoji of set 1.
        grid.performItemClick(null, 4, 0);
        grid.performItemClick(null, 1, 0);
        assertEquals(1, clicked.size());
        assertSame(manager.getEmojis(1).get(1), clicked.get(0));
    }

    @Test
    public void modeOneShowsLockedSetsAsEmptyPages() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CSEmojiLayout layout = new CSEmojiLayout(activity);
        activity.setContentView(layout);
        EmojiOptions options = options("-2");
        // Mode 1 builds the set pages from emojiConfigs. A config with status 0 turns into an
        // empty page that shows its buttonText.
        options.mode = 1;
        options.emojiConfigs.add(config(1, 1, null));
        options.emojiConfigs.add(config(2, 0, "Open fans badge"));
        options.emojiConfigs.add(config(7, 1, null));
        layout.init(activity.getSupportFragmentManager(), options, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        PageSetViewPager sets = layout.findViewById(R.id.emoji_viewPager);
        // Only two set pages appear: categories 1 and 2. Category 7 adds none, since no loaded set
        // has that id.
        assertEquals(2, sets.getAdapter().getCount());
        // Fragment index 1 is the page of category 2, the locked one.
        Fragment locked = activity.getSupportFragmentManager().getFragments().get(1);
        assertTrue(locked instanceof EmptySetFragment);
        assertEquals("Open fans badge", ((android.widget.TextView) locked.getView()
                .findViewById(R.id.tv_goto_loyal_fans)).getText().toString());
    }

    private static EmojiOptions options(String name) {
        EmojiOptions options = new EmojiOptions();
        options.name = name;
        return options;
    }

    private static EmojiConfig config(int categoryId, int status, String buttonText) {
        EmojiConfig config = new EmojiConfig();
        config.categoryId = categoryId;
        config.status = status;
        config.buttonText = buttonText;
        return config;
    }

    /**
     * Counts only VerticalImageSpan, the span type the manager uses for emoji images.
     */
    private static int spans(Spanned text) {
        return text.getSpans(0, text.length(), VerticalImageSpan.class).length;
    }
}
