/*
 * Parses every category's XML asset off the main thread and fills the token map and per-category
 * lists that its caller passes in. For each category in CSEmojiManager.categories it opens the
 * asset, runs a SAX parse with EmojiParserHandler, and merges that handler's results into the
 * shared collections. The result code, 0 or -1, is handed to an optional listener on the main
 * thread after the work ends.
 */
package tv.miroro.hermes;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import tv.miroro.hermes.model.EmojiCategory;
import tv.miroro.hermes.model.Emojicon;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;

/**
 * The String params are never read; the Integer result is 0 on success and -1 when a target
 * collection is null.
 */
class ParserTask extends AsyncTask<String, Integer, Integer> {

    private Map<String, Emojicon> emojiMap = null;

    private SparseArray<List<Emojicon>> emojiLists = null;

    private IParserTask listener = null;

    interface IParserTask {
        void onParsed(int result);
    }

    /**
     * Holds the caller's collections themselves and fills them in place, so the caller sees
     * entries appear as parsing goes on.
     */
    ParserTask(Map<String, Emojicon> emojiMap, SparseArray<List<Emojicon>> emojiLists, IParserTask listener) {
        this.emojiLists = emojiLists;
        this.emojiMap = emojiMap;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        int ret = 0;
        KasLog.debug("ParserTask", "doInBackground()<----");
        EmojiParserHandler handler;
        for (Map.Entry<Integer, EmojiCategory> entry : CSEmojiManager.categories.entrySet()) {
            Integer category = entry.getKey();
            EmojiCategory emojiCategory = entry.getValue();
            handler = null;
            try {
                // If the asset cannot be opened, that category is skipped and the loop moves on to
                // the next one.
                handler = parseStream(Utils.getContext().getAssets().open(emojiCategory.xmlName));
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (null == handler) {
                continue;
            }
            // A null target collection ends the whole loop with -1, leaving later categories
            // unparsed.
            if (null == emojiLists) {
                ret = -1;
                break;
            }
            // When the parse failed partway, the handler is still returned and its partial or null
            // list is stored; CSEmojiManager skips null and empty lists when listing categories.
            emojiLists.put(category, handler.getEmojis());
            if (null == emojiMap) {
                ret = -1;
                break;
            }
            // Tokens repeated across categories end up pointing at the emoji from the later
            // category.
            emojiMap.putAll(handler.getEmojiMap());
        }
        KasLog.debug("ParserTask", "doInBackground()---->ret=" + ret);
        return ret;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Integer result) {
        notifyListener(result);
    }

    /**
     * Runs on the main thread; CSEmojiManager passes a null listener, so for it the result only
     * reaches the debug log.
     */
    protected void notifyListener(Integer result) {
        super.onPostExecute(result);
        if (null != listener) {
            listener.onParsed(result);
        }
    }

    /**
     * A null stream gives a null handler; parse errors are printed and the handler is returned
     * anyway with whatever it collected.
     */
    private EmojiParserHandler parseStream(InputStream is) {
        EmojiParserHandler handler = null;
        if (null != is) {
            handler = new EmojiParserHandler(Utils.getContext());
            //创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser fill localName, which is the name
            // EmojiParserHandler matches elements on.
            spf.setNamespaceAware(true);
            try {
                //解析xml
                SAXParser parser = spf.newSAXParser();
                parser.parse(is, handler);
            } catch (ParserConfigurationException | SAXException | IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return handler;
    }

}
