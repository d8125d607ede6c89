/*
 * Wraps an org.json JSONArray, turning the checked JSONException from parsing or element reads
 * into an unchecked IllegalArgumentException, so callers need no try block.
 */
package tv.miroro.im.client.json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSON array of the IM client, over org.json; elements are read as {@link SimpleJSONObject}.
 */
public class SimpleJSONArray {

    private final JSONArray array;

    public SimpleJSONArray(String text) {
        try {
            this.array = new JSONArray(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Package-private: wraps an array that is already parsed, such as the one
     * SimpleJSONObject.optJSONArray finds, without parsing it again.
     */
    SimpleJSONArray(JSONArray array) {
        this.array = array;
    }

    public int length() {
        return array.length();
    }

    public SimpleJSONObject getJSONObject(int index) {
        try {
            // Throws when the index is out of range or the element is not an object, e.g. index 3
            // of a three-element array.
            return new SimpleJSONObject(array.getJSONObject(index));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
