/*
 * Wraps one shared Gson instance, which Gson allows across threads; the Class overload and
 * parseJson both reach fromJson(String, Type).
 */
package tv.miroro.zues.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson conversions; malformed or empty json gives null.
 */
public final class JsonUtils {

    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // The cast picks the Type overload; generic targets such as List<Foo> need a Type, e.g.
        // from a TypeToken, because a Class loses the element type.
        return fromJson(json, (Type) clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        if (Utils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> T parseJson(String json, Type type) {
        return fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
