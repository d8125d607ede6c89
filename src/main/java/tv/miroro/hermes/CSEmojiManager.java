/*
 * Keeps one shared emoji registry and uses it to insert emoji tokens into text fields and render
 * them as images. The first getInstance call starts a ParserTask that reads the four category XML
 * assets in the background into emojiMap (token string to Emojicon) and emojiLists (category id to
 * its emoji list), so both stay empty until parsing finishes. buildSpannable finds tokens such as
 * "[1_smile]" in a string and replaces each known one with an image span; insertEmojicon writes a
 * token into an EditText and re-renders the whole text that way. getResultDrawableIds picks
 * animation drawables for the first known token and can fire a listener on the main thread 2.5
 * seconds later, while buildResultJson describes an emoji's type and a randomly chosen result id
 * as JSON.
 */
package tv.miroro.hermes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.EditText;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

import tv.miroro.hermes.model.EmojiCategory;
import tv.miroro.hermes.model.EmojiConfig;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.hermes.model.Emojicon;
import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.spanny.Spanny;
import tv.miroro.zues.widget.spanny.VerticalImageSpan;

public class CSEmojiManager {

    private static CSEmojiManager instance;

    private CSEmojiManager() {

    }

    /**
     * The first call builds the instance and runs init inside the lock, which starts the
     * background parse; every later call returns that same object without locking.
     */
    public static CSEmojiManager getInstance() {
        if (null == instance) {
            synchronized (CSEmojiManager.class) {
                if (null == instance) {
                    instance = new CSEmojiManager();
                    instance.init();
                }
            }
        }
        return instance;
    }

    /**
     * Holds the same ids as the keys of categories; getCategoryIds uses it to drop configured ids
     * that have no known category.
     */
    public static final Set<Integer> categoryIds = new HashSet();
    /**
     * A LinkedHashMap keeps insertion order, so ParserTask parses categories 1, 2, 3, 4 in that
     * order; both collections are filled in the static block before any instance exists.
     */
    public static final LinkedHashMap<Integer, EmojiCategory> categories = new LinkedHashMap(4);

    //初始化（定义）类型 id, 资源名字, icon图标
    static {
        // Each category ties an id to the asset XML that ParserTask parses for it and to two icon
        // drawable ids.
        EmojiCategory category_01 = new EmojiCategory();
        category_01.id = 1;
        category_01.xmlName = "hermes_emoticon_01.xml";
        category_01.iconResId = R.drawable.hermes_emoticon_01_n;
        category_01.selectedIconResId = R.drawable.hermes_emoticon_01_p;
        categories.put(category_01.id, category_01);
        categoryIds.add(category_01.id);

        EmojiCategory category_02 = new EmojiCategory();
        category_02.id = 2;
        category_02.xmlName = "hermes_emoticon_02.xml";
        category_02.iconResId = R.drawable.hermes_emoticon_02_n;
        category_02.selectedIconResId = R.drawable.hermes_emoticon_02_p;
        categories.put(category_02.id, category_02);
        categoryIds.add(category_02.id);

        EmojiCategory category_03 = new EmojiCategory();
        category_03.id = 3;
        category_03.xmlName = "hermes_emoticon_03.xml";
        category_03.iconResId = R.drawable.hermes_emoticon_03_n;
        category_03.selectedIconResId = R.drawable.hermes_emoticon_03_p;
        categories.put(category_03.id, category_03);
        categoryIds.add(category_03.id);

        EmojiCategory category_04 = new EmojiCategory();
        category_04.id = 4;
        category_04.xmlName = "hermes_emoticon_04.xml";
        category_04.iconResId = R.drawable.hermes_emoticon_04_n;
        category_04.selectedIconResId = R.drawable.hermes_emoticon_04_p;
        categories.put(category_04.id, category_04);
        categoryIds.add(category_04.id);
    }

    /**
     * Keyed by each emoji's token string; filled in place by ParserTask, so lookups return nothing
     * until parsing completes.
     */
    private Map<String, Emojicon> emojiMap = null;

    /**
     * Keyed by category id; each value is the list parsed from that category's XML, in document
     * order.
     */
    private SparseArray<List<Emojicon>> emojiLists = null;

    private ParserTask parserTask = null;

    private boolean initialized = false;

    /**
     * Because initialized is set before any work and never reset, the body runs at most once per
     * instance and later calls return at once.
     */
    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        // Existing collections are cleared and replaced so that a fresh ParserTask never writes
        // into structures that something else still holds.
        if (null != emojiLists) {
            emojiLists.clear();
            emojiLists = null;
        }
        if (null != emojiMap) {
            emojiMap.clear();
            emojiMap = null;
        }
        emojiMap = new HashMap<>();
        emojiLists = new SparseArray<>();
        //异步加载表情
        parserTask = new ParserTask(emojiMap, emojiLists, null);
        // execute returns immediately; until the task finishes, getEmojis returns null for every
        // category and buildSpannable leaves tokens as plain text.
        parserTask.execute();
    }

    /**
     * With name "-2", ids come from the configs in their given order, with unknown ids dropped and
     * repeats kept; for example configs with category ids 3, 9, 1 give [3, 1]. Any other name is
     * passed on as a type filter.
     */
    public List<Integer> getCategoryIds(EmojiOptions emojiOptions) {
        List<Integer> idsRet;
        if ("-2".equals(emojiOptions.name)) {
            idsRet = new ArrayList<>();
            for (EmojiConfig config : emojiOptions.emojiConfigs) {
                if (categoryIds.contains(config.categoryId)) {
                    idsRet.add(config.categoryId);
                }
            }
        } else {
            idsRet = CSEmojiManager.getInstance().getCategoryIdsByType(emojiOptions.name);
        }
        return idsRet;
    }

    /**
     * 按类型获取分类 id（已排序），"-1" 表示全部
     */
    private List<Integer> getCategoryIdsByType(String type) {
        List<Integer> ret = new ArrayList<>();
        if (null == emojiLists || emojiLists.size() <= 0) {
            return ret;
        }
        // A category's type is taken from its first emoji only, and empty lists are skipped, so a
        // category that failed to parse never shows up.
        for (int i = 0; i < emojiLists.size(); i++) {
            List<Emojicon> ecs = emojiLists.valueAt(i);
            if (null == ecs || ecs.size() == 0) {
                continue;
            } else if ("-1".equals(type)) {
                ret.add(emojiLists.keyAt(i));
            } else if (type.equals(ecs.get(0).mType)) {
                ret.add(emojiLists.keyAt(i));
            }
        }
        Collections.sort(ret);
        return ret;
    }


    /**
     * 获取表情列表
     */
    public List<Emojicon> getEmojis(int category) {
        // Returns the stored list itself, so changes a caller makes to it change the registry; it
        // is null for an unknown category or before parsing has filled it.
        if (emojiLists != null) {
            return emojiLists.get(category);
        }
        return null;
    }

    /**
     * 插入表情
     */
    public static void insertEmojicon(EditText editText, Emojicon emojicon, int msgMaxLen) {
        if (null == editText || null == emojicon) {
            return;
        }
        // An emoji whose token is "backspace" deletes instead of inserting.
        if ("backspace".equals(emojicon.mEmojiStr)) {    //删除
            sendBackspace(editText);
        } else {
            refreshSpans(editText, emojicon, msgMaxLen);
        }
    }

    /**
     * 发送一个删除按钮keyevent
     */
    @Deprecated
    public static void sendBackspace(EditText editText) {
        int iKeyCode = KeyEvent.KEYCODE_DEL;
        // Only a key-down event is sent, which lets the EditText's own key handling do the
        // deletion; the flags mark it as coming from the soft keyboard.
        KeyEvent downEvent = new KeyEvent(0, 0, 0, iKeyCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);    //down事件
        editText.dispatchKeyEvent(downEvent);
    }

    private static boolean insertText(EditText editText, Emojicon emoji, int msgMaxLen) {
        if (null == editText || null == emoji) {
            return false;
        }
        String sContent = editText.getText().toString();
        int cur_len = sContent.length();
        int tmp_len = emoji.mEmojiStr.length();
        // The limit counts the whole current text plus the token and ignores any selection the
        // token will replace; msgMaxLen of 0 or less turns it off. Example: limit 20, text of 15
        // chars, token "[1_abc]" of 7 gives 22 > 20, so a toast is shown and nothing is inserted.
        if (msgMaxLen > 0 && (cur_len + tmp_len) > msgMaxLen) {
            T.show(Utils.getContext(), Utils.getContext().getString(R.string.hermes_input_max_lenth, msgMaxLen));
            return false;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative selection start means there is no cursor, so the token is appended; otherwise
        // min and max let a selection made backwards be replaced the same way.
        if (start < 0) {
            editText.append(emoji.mEmojiStr);
        } else {
            editText.getText().replace(Math.min(start, end), Math.max(start, end),
                    emoji.mEmojiStr, 0, emoji.mEmojiStr.length());
        }
        return true;
    }

    private static void refreshSpans(EditText editText, Emojicon emoji, int msgMaxLen) {
        if (insertText(editText, emoji, msgMaxLen)) {
            // The whole text is trimmed and re-spanned after each insertion, and setTextKeepState
            // keeps the current selection state while the text is swapped.
            String msgEdit = editText.getText().toString().trim();
            Spanny spanny = CSEmojiManager.getInstance().buildSpannable(editText.getContext(), msgEdit, (int) editText.getTextSize(), null);
            editText.setTextKeepState(spanny);
        }
    }

    /**
     * A non-null callback selects the animated GIF from mDrawableId and attaches the callback so
     * the view can redraw frames; without one, the static image mStaticDrawableId is used.
     */
    public Spanny buildSpannable(Context context, String src, int emojiSize, Drawable.Callback callback) {
        if (Utils.isEmpty(src)) {
            return new Spanny();
        }
        Spanny spanny = new Spanny(src);
        if (emojiMap == null || emojiMap.size() == 0) {
            return spanny;
        }
        if (null == context) {
            return spanny;
        }
        // Matches "[", one digit, "_", word characters, "]", as in "[1_smile]"; matches that are
        // not keys in emojiMap stay as plain text.
        Pattern pattern = Pattern.compile("\\[\\d_\\w+]");
        Matcher matcher = pattern.matcher(src);
        while (matcher.find()) {
            if (emojiMap.containsKey(matcher.group())) {
                Drawable drawable;
                //处理消息重绘
                if (callback != null) {
                    drawable = GifDrawable.createFromResource(context.getResources(), emojiMap.get(matcher.group()).mDrawableId);
                } else {
                    drawable = ContextCompat.getDrawable(context, emojiMap.get(matcher.group()).mStaticDrawableId);
                }
                if (drawable != null) {
                    if (callback != null) {
                        drawable.setCallback(callback);
                    }
                    int intrinsicW = drawable.getIntrinsicWidth();
                    int intrinsicH = drawable.getIntrinsicHeight();
                    // The image is 6dp taller than emojiSize and its width keeps the drawable's
                    // aspect ratio. Example: emojiSize 42 px at density 3 gives 18 + 42 = 60 px
                    // high, and a 100x80 drawable becomes 60 * 100 / 80 = 75 px wide.
                    int heightDp = (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Utils.getContext());
                    int height = heightDp + emojiSize;
                    drawable.setBounds(0, 0, height * intrinsicW / intrinsicH, height);
                    // The span covers exactly the token's characters, and the exclusive flags stop
                    // it from growing over text typed next to it.
                    spanny.setSpan(new VerticalImageSpan(drawable), matcher.start(), matcher.end(), Spanny.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }
        return spanny;
    }


    /**
     * Returns null when nothing is found, otherwise {emoji animation, result animation} for the
     * first known token. isLeft picks the left drawable whenever a right one exists (id > 0), and
     * the result slot stays 0 when resultid matches no entry in the emoji's result list.
     */
    public int[] getResultDrawableIds(Context context, String content, String resultid, CSEmojiManager.showResultListener resultListener, boolean isLeft) {
        if (Utils.isEmpty(content)) {
            return null;
        }
        if (emojiMap == null || emojiMap.size() == 0) {
            return null;
        }
        if (null == context) {
            return null;
        }
        int[] resultDraws = null;
        Emojicon.ResultItem resultItem = null;
        Pattern pattern = Pattern.compile("\\[\\d_\\w+]");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            if (emojiMap.containsKey(matcher.group())) {
                resultDraws = new int[2];
                Emojicon emoji = emojiMap.get(matcher.group());
                if (!Utils.isEmpty(emoji.mResultList) && !Utils.isEmpty(resultid)) {
                    for (Emojicon.ResultItem item : emoji.mResultList) {
                        if (item.mResuleId.equals(resultid)) {
                            resultItem = item;
                            break;
                        }
                    }
                }
                if (emoji.mDrawableIdRight > 0) { //表情动画
                    resultDraws[0] = isLeft ? emoji.mDrawableId : emoji.mDrawableIdRight;
                } else {
                    resultDraws[0] = emoji.mDrawableId;
                }
                if (resultItem != null) {
                    if (resultItem.mResultDrawableIdRight > 0) { //触发事件动画
                        resultDraws[1] = isLeft ? resultItem.mResuleDrawableId : resultItem.mResultDrawableIdRight;
                    } else {
                        resultDraws[1] = resultItem.mResuleDrawableId;
                    }
                } else {
                    resultDraws[1] = 0;
                }
                // Only the first known token in content counts; tokens after it are ignored.
                break;
            }
        }
        if (resultListener != null && resultDraws != null) {
            // The message goes to the main-looper handler, so onResult runs on the main thread
            // 2500 ms later.
            Message msg = handler.obtainMessage(1);
            msg.obj = resultListener;
            handler.sendMessageDelayed(msg, 2500);
        }
        return resultDraws;
    }

    /**
     * Only types "1" and "2" produce JSON, and the result id is picked uniformly at random.
     * Example: ids a, b, c give nextInt(3); a draw of 1 yields {"type":"2","resultid":"b"}. With
     * no result list, only "type" is written.
     */
    public static String buildResultJson(Emojicon emoji) {
        String resultId = null;

        if (null == emoji || Utils.isEmpty(emoji.mType)) {
            return null;
        }
        if (!emoji.mType.equals("2") && !emoji.mType.equals("1")) {
            return null;
        }
        if (!Utils.isEmpty(emoji.mResultList)) {
            int size = emoji.mResultList.size();
            String[] resultids = new String[size];
            for (int i = 0; i < size; i++) {
                resultids[i] = emoji.mResultList.get(i).mResuleId;
            }
            resultId = resultids[new Random().nextInt(size)];
        }
        JSONObject object = new JSONObject();
        try {
            object.put("type", emoji.mType);
            if (resultId != null)
                object.put("resultid", resultId);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return object.toString();
    }


    /**
     * Built when the instance is made and bound to the application's main looper, so
     * Utils.getContext() must already work when getInstance is first called.
     */
    private WeakHandler handler = new WeakHandler(Utils.getContext().getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what == 1 is the only message sent, by getResultDrawableIds, and its obj carries the
            // listener to call.
            if (msg.what == 1) {
                ((showResultListener) msg.obj).onResult();
            }
            return false;
        }
    });

    /**
     * Called once on the main thread after the delay that getResultDrawableIds schedules.
     */
    public interface showResultListener {
        void onResult();
    }

}
