/*
 * Holds a text message and the rich-text segments parsed from that text when the object is
 * constructed. Only the plain text goes into JSON, under "text". fromJson passes that text to the
 * constructor, so the segment list is always parsed again rather than stored.
 */
package tv.miroro.athena.model.messagebody;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.toolkit.richtext.RichText;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;

/**
 * 类描述：消息体 文本
 */
public class TextMessageBody extends MessageBody implements Serializable {

    private static final long serialVersionUID = -1784769471356409281L;

    /**
     * 文本消息
     */
    public String mText;

    /**
     * Set only in the constructor; assigning mText afterwards does not refresh it.
     */
    public ArrayList<RichText> mRichTextList;

    public TextMessageBody(String text) {
        mText = text;
        mRichTextList = RichTextHelper.parse(text);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();
        obj.put("text", mText);
        return obj;
    }

    public static TextMessageBody fromJson(JSONObject obj){
        if (obj == null){
            return null;
        }

        String text = obj.optString("text", "");

        TextMessageBody textMessageBody = new TextMessageBody(text);

        return textMessageBody;
    }
}
