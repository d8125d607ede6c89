/*
 * Serializable emoji record holding a type tag, a text key, drawable ids, a description and an
 * optional list of ResultItem entries.
 */
package tv.miroro.hermes.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 表情的实现类
 */
public class Emojicon implements Serializable {
    public String mType = "";
    public String mEmojiStr = "";
    public int mDrawableId;
    public int mStaticDrawableId;
    public int mDrawableIdRight;
    public String mDesc = "";

    public ArrayList<ResultItem> mResultList;

    /**
     * A fixed serialVersionUID keeps serialized lists, such as the one placed in EmojiFragment
     * arguments, readable while the fields stay compatible.
     */
    private static final long serialVersionUID = -1366068165500212477L;


    public static class ResultItem implements Serializable{
        public String mResuleId = "";
        public int mResuleDrawableId;
        public int mResultDrawableIdRight;
        private static final long serialVersionUID = -7048692757792493493L;
    }
}
