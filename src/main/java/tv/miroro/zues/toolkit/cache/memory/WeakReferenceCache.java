/*
 * A cache that holds its values only through weak references, so an entry disappears once nothing
 * else keeps the value alive. put, get and clear share the instance lock because the backing
 * ArrayMap has no locking of its own. A cleared reference stays in the map until a get for its key
 * finds it empty and removes it.
 */
package tv.miroro.zues.toolkit.cache.memory;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import java.lang.ref.WeakReference;
import java.util.Map;

import tv.miroro.zues.toolkit.cache.Cache;
import tv.miroro.zues.utils.Utils;

public class WeakReferenceCache<T> implements Cache<T> {
    private final Map<String, WeakReference<T>> refs;

    public WeakReferenceCache() {
        refs = new ArrayMap<>(4);
    }

    /**
     * A capacity of zero or less falls back to 4. It is only the map's starting size, not a limit,
     * because ArrayMap grows as keys are added.
     */
    public WeakReferenceCache(int capacity) {
        if (capacity <= 0) {
            capacity = 4;
        }
        refs = new ArrayMap<>(capacity);
    }

    @Override
    public void put(String key, T obj) {
        if (Utils.isEmpty(key) || obj == null) {
            return;
        }

        synchronized (this) {
            // Putting under an existing key replaces the earlier reference.
            refs.put(key, new WeakReference<>(obj));
        }
    }

    @Nullable
    @Override
    public T get(String key) {
        if (Utils.isEmpty(key)) {
            return null;
        }

        T t = null;
        synchronized (this) {
            WeakReference<T> weakReference = refs.get(key);
            if (weakReference != null) {
                t = weakReference.get();
                if (t == null) {
                    refs.remove(key);
                }
            }
        }
        return t;
    }

    public void clear() {
        synchronized (this) {
            refs.clear();
        }
    }
}
