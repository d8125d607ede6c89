/*
 * Turns server rich text into RichText pieces and appends them to a Spanny. parse reads each JSON
 * object into a piece, marking unrecognised types TYPE_UNKNOWN, and falls back to one unknown
 * piece carrying the raw text. appendRichText skips unknown pieces, so for that fallback it
 * returns false and the caller can show the text plainly. parseRichText, render and buildSpanny
 * only forward to these two.
 */
package tv.miroro.zues.toolkit.richtext;

import android.content.Context;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.spanny.Spanny;

/**
 * Parses server rich text, a JSON array such as
 * [{"type":1,"text":"hi ","color":"#FF5959"},{"type":2,"url":"http://..","width":40,"height":20}],
 * and renders it into a Spanny.
 */
public final class RichTextHelper {

    private RichTextHelper() {
    }

    /**
     * Null for text that is no JSON array. When no piece has a known type, the list is a single
     * TYPE_UNKNOWN piece holding the whole text, so callers show it as plain text.
     */
    public static ArrayList<RichText> parse(String content) {
        if (Utils.isEmpty(content) || !content.trim().startsWith("[")) {
            return null;
        }
        ArrayList<RichText> list = new ArrayList<>();
        boolean known = false;
        try {
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not objects are skipped rather than failing the whole parse.
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                RichText richText = new RichText();
                int type = item.optInt("type", RichText.TYPE_UNKNOWN);
                // Missing or other type values become TYPE_UNKNOWN, so later code tests only the
                // two known values.
                richText.mType = type == RichText.TYPE_TEXT || type == RichText.TYPE_IMAGE
                        ? type : RichText.TYPE_UNKNOWN;
                richText.mText = item.optString("text", "");
                richText.mColor = item.optString("color", "");
                richText.mUrl = item.optString("url", "");
                richText.mWidth = item.optInt("width", 0);
                richText.mHeight = item.optInt("height", 0);
                // An empty array "[]" leaves known false, so it too becomes one unknown piece with
                // text "[]".
                known |= richText.mType != RichText.TYPE_UNKNOWN;
                list.add(richText);
            }
        } catch (JSONException e) {
            return null;
        }
        // The raw JSON is kept whole: [{"type":5,"text":"a"}] becomes one piece whose mText is
        // that entire string.
        if (!known) {
            RichText unknown = new RichText();
            unknown.mText = content;
            list.clear();
            list.add(unknown);
        }
        return list;
    }

    public static ArrayList<RichText> parseRichText(String content) {
        return parse(content);
    }

    /**
     * Appends each known piece: text in its own colour or in color, images textSize px high (the
     * text view's text size when one is given), the width kept in proportion. Returns whether
     * anything was appended.
     */
    public static boolean appendRichText(Context context, Spanny spanny, List<RichText> list, int textSize,
                                         int color, TextView textView) {
        if (spanny == null || Utils.isEmpty(list)) {
            return false;
        }
        // A given TextView wins over textSize, so images match the font the text is drawn in.
        int imageHeight = textView != null ? (int) textView.getTextSize() : textSize;
        boolean appended = false;
        for (RichText richText : list) {
            // Pieces with empty text or an empty URL append nothing and do not count toward the
            // result.
            if (richText.mType == RichText.TYPE_TEXT && !Utils.isEmpty(richText.mText)) {
                spanny.append(richText.mText, new ForegroundColorSpan(parseColor(richText.mColor, color)));
                appended = true;
            } else if (richText.mType == RichText.TYPE_IMAGE && !Utils.isEmpty(richText.mUrl)) {
                // Multiplying first keeps the fraction: imageHeight 42 with a 40x20 source gives
                // 42*40/20 = 84; a source height of 0 or less gives a square 42x42.
                int width = richText.mHeight > 0 ? imageHeight * richText.mWidth / richText.mHeight : imageHeight;
                spanny.appendImage(context, richText.mUrl, 0, width, imageHeight);
                appended = true;
            }
        }
        return appended;
    }

    public static boolean render(Context context, Spanny spanny, List<RichText> list, int textSize,
                                 int color, TextView textView) {
        return appendRichText(context, spanny, list, textSize, color, textView);
    }

    public static boolean buildSpanny(Context context, Spanny spanny, List<RichText> list, int textSize,
                                      int color, TextView textView) {
        return appendRichText(context, spanny, list, textSize, color, textView);
    }

    /**
     * Empty or unparsable colours such as "#FF59" fall back to defaultColor instead of throwing.
     */
    private static int parseColor(String color, int defaultColor) {
        if (Utils.isEmpty(color)) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
