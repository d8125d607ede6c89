/*
 * Plain data for one piece of parsed rich text; RichTextHelper fills every field, even those the
 * piece's type does not use.
 */
package tv.miroro.zues.toolkit.richtext;

/**
 * One piece of a server rich text: a coloured text run or an image.
 */
public class RichText {
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;

    /**
     * TYPE_TEXT, TYPE_IMAGE, or TYPE_UNKNOWN for a piece this client cannot show.
     */
    public int mType = TYPE_UNKNOWN;
    public String mText;
    /**
     * "#RRGGBB" or "#AARRGGBB"; empty means the caller's colour.
     */
    public String mColor;
    public String mUrl;
    /**
     * appendRichText reads mWidth only through the ratio mWidth / mHeight.
     */
    public int mWidth;
    public int mHeight;
}
