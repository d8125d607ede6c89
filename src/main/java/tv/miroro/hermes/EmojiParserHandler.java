/*
 * Handles the SAX events for one emoji XML document and turns them into a list of Emojicon objects
 * plus a map from token string to emoji. setTagState keeps one boolean per element name open at
 * the moment, and characters uses those flags to route text either straight into the current emoji
 * or result, or into name buffers. endElement turns the buffered names into drawable ids through
 * resource lookup, then commits finished results into their emoji and finished emoji into both
 * collections. startDocument sets up fresh collections, so getEmojis and getEmojiMap are null
 * until a parse has begun.
 */
package tv.miroro.hermes;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.miroro.hermes.model.Emojicon;
import tv.miroro.zues.utils.Utils;

class EmojiParserHandler extends DefaultHandler {

    /**
     * Document order is kept here, and every parsed emoji is added even when its token repeats.
     */
    private List<Emojicon> emojis = null;

    /**
     * Keyed by the emoji's value text; a later emoji with the same value replaces an earlier one
     * here but stays in the list.
     */
    private Map<String, Emojicon> emojiMap = null;

    private Emojicon currentEmoji = null;

    private Emojicon.ResultItem currentResult = null;

    /**
     * Resource names are buffered because SAX may deliver one element's text in several characters
     * calls; each buffer is emptied after its lookup in endElement.
     */
    private String gifName = "";

    private String gifNameRight = "";

    private String staticName = "";

    private String resultName = "";

    private String resultNameRight = "";


    /**
     * Each flag is true between its element's start and end tags; setTagState is the only place
     * that changes them.
     */
    private boolean inGifName = false;

    private boolean inGifNameRight = false;

    private boolean inStaticName = false;

    private boolean inValue = false;

    private boolean inTitle = false;

    private boolean inType = false;

    private boolean inResultList = false;

    private boolean inResult = false;

    private boolean inResultId = false;

    private boolean inResultName = false;

    private boolean inResultNameRight = false;

    private boolean inResultTitle = false;

    private boolean inEmojis = false;

    private boolean inEmoji = false;

    private Context context;

    /**
     * The context is used only to look up drawable ids by name.
     */
    EmojiParserHandler(Context context) {
        this.context = context;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        emojis = new ArrayList<>();
        emojiMap = new HashMap<>();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        setTagState(localName, true);
        // Each <emoji> starts a new object, <resultlist> creates the list only once per emoji, and
        // each <result> starts a new item that endElement later appends.
        if (localName.equals("emoji")) {
            currentEmoji = new Emojicon();
        } else if (localName.equals("resultlist")) {
            if (null != currentEmoji && currentEmoji.mResultList == null) {
                currentEmoji.mResultList = new ArrayList<>();
            }
        } else if (localName.equals("result")) {
            currentResult = new Emojicon.ResultItem();
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text outside <emojis> and <emoji>, such as whitespace between entries, is dropped; text
        // inside a matched element is kept as is, whitespace included.
        if (inEmojis) {
            String value = new String(ch, start, length);
            if (inEmoji) {
                if (inGifName) {
                    gifName += value;
                } else if (inGifNameRight) {
                    gifNameRight += value;
                } else if (inStaticName) {
                    staticName += value;
                } else if (inValue) {
                    currentEmoji.mEmojiStr += value;
                } else if (inTitle) {
                    currentEmoji.mDesc += value;
                } else if (inType) {
                    currentEmoji.mType += value;
                } else if (inResultList) {
                    if (inResult) {
                        if (inResultId) {
                            currentResult.mResuleId += value;
                        } else if (inResultName) {
                            resultName += value;
                        } else if (inResultNameRight) {
                            resultNameRight += value;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // The flag is cleared first so that any text after this end tag is not routed into the
        // element that just closed.
        setTagState(localName, false);
        if (localName.equals("gifname")) {
            // A name with no matching drawable resolves to id 0.
            currentEmoji.mDrawableId = getDrawableId(context, gifName);
            gifName = "";
        } else if (localName.equals("gifname2")) { //表情动画
            currentEmoji.mDrawableIdRight = getDrawableId(context, gifNameRight);
            gifNameRight = "";
        } else if (localName.equals("staticname")) {
            currentEmoji.mStaticDrawableId = getDrawableId(context, staticName);
            staticName = "";
        } else if (localName.equals("emoji")) {
            // Emoji without a type get "0", the value that CSEmojiManager compares when it filters
            // categories by type.
            if (Utils.isEmpty(currentEmoji.mType)) {
                currentEmoji.mType = "0";
            }
            emojis.add(currentEmoji);
            emojiMap.put(currentEmoji.mEmojiStr, currentEmoji);
        } else if (localName.equals("resultname")) {
            currentResult.mResuleDrawableId = getDrawableId(context, resultName);
            resultName = "";
        } else if (localName.equals("resultname2")) { //触发事件
            currentResult.mResultDrawableIdRight = getDrawableId(context, resultNameRight);
            resultNameRight = "";
        } else if (localName.equals("result")) {
            // Depends on an enclosing <resultlist> having created the list when it started.
            currentEmoji.mResultList.add(currentResult);
        }
    }

    /**
     * Matched on localName, which is filled only when the parser is namespace-aware, as ParserTask
     * configures it.
     */
    private void setTagState(String tagName, boolean value) {
        if (tagName.equals("gifname")) {
            inGifName = value;
        } else if (tagName.equals("staticname")) {
            inStaticName = value;
        } else if (tagName.equals("value")) {
            inValue = value;
        } else if (tagName.equals("title")) {
            inTitle = value;
        } else if (tagName.equals("type")) {
            inType = value;
        } else if (tagName.equals("resultlist")) {
            inResultList = value;
        } else if (tagName.equals("result")) {
            inResult = value;
        } else if (tagName.equals("resultid")) {
            inResultId = value;
        } else if (tagName.equals("resultname")) {
            inResultName = value;
        } else if (tagName.equals("resulttitle")) {
            inResultTitle = value;
        } else if (tagName.equals("emojis")) {
            inEmojis = value;
        } else if (tagName.equals("emoji")) {
            inEmoji = value;
        } else if (tagName.equals("resultname2")) { //触发事件动画
            inResultNameRight = value;
        } else if (tagName.equals("gifname2")) { //表情动画
            inGifNameRight = value;
        }
    }


    List<Emojicon> getEmojis() {
        return emojis;
    }

    Map<String, Emojicon> getEmojiMap() {
        return emojiMap;
    }

    /**
     * Resources.getIdentifier returns 0 when the package has no drawable with that name.
     */
    private static int getDrawableId(Context context, String imgName) {
        return context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());

    }
}
