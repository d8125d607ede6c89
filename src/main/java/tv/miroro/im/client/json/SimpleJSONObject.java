/*
 * Wraps one org.json JSONObject and turns its checked JSONException into IllegalArgumentException.
 * The bean constructor hands its argument to wrap, which walks the value recursively and asks
 * propertyName which public methods become keys. A nested SimpleJSONObject is unwrapped to its
 * inner JSONObject, so objects built here can be nested in each other. The readers delegate
 * straight to org.json and wrap the result again where it is an object or an array.
 */
package tv.miroro.im.client.json;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON object of the IM client, over org.json.
 * <p/>
 * Built from a bean (one key per public getter: getXxx / isXxx, nested beans as objects, lists as
 * arrays, null values left out), from a Map, or parsed from text. The get* readers throw an
 * unchecked exception when the key is missing or has the wrong type; the opt* readers fall back.
 */
public class SimpleJSONObject {

    private final JSONObject json;

    /**
     * Only a Map, a bean or a SimpleJSONObject gives a JSONObject here; an Object-typed argument
     * that holds a String, a Number, a collection or an array makes the cast throw
     * ClassCastException.
     */
    public SimpleJSONObject(Object bean) {
        this.json = (JSONObject) wrap(bean);
    }

    public SimpleJSONObject(String text) {
        try {
            this.json = new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Package-private: wraps an existing JSONObject without copying it. getJSONObject,
     * optJSONObject and SimpleJSONArray use it.
     */
    SimpleJSONObject(JSONObject json) {
        this.json = json;
    }

    public boolean has(String key) {
        return json.has(key);
    }

    public int getInt(String key) {
        try {
            // org.json coerces numbers: both the string "12" and the number 12.7 give 12.
            return json.getInt(key);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Never throws: a missing key or a value org.json cannot turn into an int gives defaultValue,
     * just like optInt.
     */
    public int getInt(String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    public long getLong(String key) {
        try {
            return json.getLong(key);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public long getLong(String key, long defaultValue) {
        return json.optLong(key, defaultValue);
    }

    public String getString(String key) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getString(String key, String defaultValue) {
        return json.optString(key, defaultValue);
    }

    public SimpleJSONObject getJSONObject(String key) {
        try {
            return new SimpleJSONObject(json.getJSONObject(key));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int optInt(String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    public long optLong(String key, long defaultValue) {
        return json.optLong(key, defaultValue);
    }

    /**
     * A missing key gives the empty string, not null.
     */
    public String optString(String key) {
        return json.optString(key);
    }

    public String optString(String key, String defaultValue) {
        return json.optString(key, defaultValue);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        return json.optBoolean(key, defaultValue);
    }

    /**
     * Returns null instead of throwing when the key is missing or does not hold an object, so
     * callers must check for null.
     */
    public SimpleJSONObject optJSONObject(String key) {
        JSONObject object = json.optJSONObject(key);
        return object == null ? null : new SimpleJSONObject(object);
    }

    public SimpleJSONArray optJSONArray(String key) {
        JSONArray array = json.optJSONArray(key);
        return array == null ? null : new SimpleJSONArray(array);
    }

    /**
     * A missing or non-numeric value gives 0L.
     */
    public long optLong(String key) {
        return json.optLong(key);
    }

    @Override
    public String toString() {
        return json.toString();
    }

    /**
     * A value as org.json holds it: plain values as they are, maps as objects, collections and
     * arrays as arrays, any other object as a bean.
     */
    static Object wrap(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        // Unwrapped to its inner object; read as a bean it would give an empty object, because all
        // of its getters take a key.
        if (value instanceof SimpleJSONObject) {
            return ((SimpleJSONObject) value).json;
        }
        // Characters and enum constants become their toString text, e.g. an enum constant RED
        // gives "RED" unless toString is overridden.
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        try {
            // Map keys become strings through String.valueOf, so key 5 becomes "5", and entries
            // with a null value are left out; when two keys share one string form, the one
            // iterated later wins.
            if (value instanceof Map) {
                JSONObject object = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    if (entry.getValue() != null) {
                        object.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
                    }
                }
                return object;
            }
            if (value instanceof Collection) {
                JSONArray array = new JSONArray();
                for (Iterator<?> it = ((Collection<?>) value).iterator(); it.hasNext(); ) {
                    array.put(wrap(it.next()));
                }
                return array;
            }
            // Primitive arrays work too, since Array.get boxes each element: new int[]{1, 2} gives
            // [1,2].
            if (value.getClass().isArray()) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < Array.getLength(value); i++) {
                    array.put(wrap(Array.get(value, i)));
                }
                return array;
            }
            // Any other object is read as a bean. getMethods lists the public methods, inherited
            // ones included, in an order the JVM does not fix, so the order of keys is not fixed
            // either.
            JSONObject object = new JSONObject();
            for (Method method : value.getClass().getMethods()) {
                String key = propertyName(method);
                if (key != null) {
                    // An exception thrown inside the getter arrives as InvocationTargetException
                    // and is rethrown below as IllegalArgumentException.
                    Object property = method.invoke(value);
                    if (property != null) {
                        object.put(key, wrap(property));
                    }
                }
            }
            return object;
        } catch (Exception e) {
            // Every failure, including the JSONException org.json throws when a NaN or infinite
            // double is put, is reported with the class of the value.
            throw new IllegalArgumentException("Could not turn into JSON: " + value.getClass(), e);
        }
    }

    private static String propertyName(Method method) {
        // Skips static methods, methods with parameters and Object's own methods; without the last
        // check every bean would get a "class" key from getClass.
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        String rest;
        // The length checks reject a bare get() or is(); e.g. getUserName gives "userName" and
        // isVip gives "vip".
        if (name.startsWith("get") && name.length() > 3) {
            rest = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
            rest = name.substring(2);
        } else {
            return null;
        }
        // Only the first letter is lowered, so getURL gives the key "uRL".
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }
}
