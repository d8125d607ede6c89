/*
 * A two-level in-memory cache. Values sit in a size-bounded LRU, and values it evicts are kept as
 * weak references. get falls back to those weak references and puts any value still alive back
 * into the LRU. Every put and get runs under the instance lock, which also covers the eviction
 * callback that writes the weak map.
 */
package tv.miroro.zues.toolkit.cache.memory;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LruCache;

import java.lang.ref.WeakReference;
import java.util.Map;

import tv.miroro.zues.toolkit.cache.Cache;
import tv.miroro.zues.utils.Utils;

/**
 * 内存缓存
 *
 */
public class MemoryCache<T> implements Cache<T> {
    private final LruCache<String, T> lruCache;
    /**
     * 弱引用缓存
     */
    private final Map<String, WeakReference<T>> weakRefs = new ArrayMap<>();

    /**
     * @param maxSize 最大容量
     */
    public MemoryCache(int maxSize, final SizeOf<T> sizeOf) {
        // The units of maxSize depend on sizeOf. With a null sizeOf each entry weighs 1, so the
        // default limit becomes 8,388,608 entries rather than bytes.
        if (maxSize <= 0) {
            // 8MB
            maxSize = 8 * 1024 * 1024;
        }
        this.lruCache = new LruCache<String, T>(maxSize) {
            @Override
            protected int sizeOf(String filePath, T t) {
                if (sizeOf == null) {
                    return 1;
                }
                return sizeOf.sizeOf(filePath, t);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, T oldValue, T newValue) {
                // evicted is true only when the LRU trims for space. A value replaced by put under
                // the same key, or removed explicitly, is not demoted to a weak reference.
                if (evicted && oldValue != null) {
                    weakRefs.put(key, new WeakReference<>(oldValue));
                }
            }
        };
    }

    @Override
    public void put(String key, T obj) {
        if (Utils.isEmpty(key) || obj == null) {
            return;
        }
        // entryRemoved runs inside lruCache.put, so this lock also guards weakRefs, an ArrayMap
        // that has no locking of its own.
        synchronized (this) {
            lruCache.put(key, obj);
        }
    }

    @Nullable
    @Override
    public T get(String key) {
        if (Utils.isEmpty(key)) {
            return null;
        }
        synchronized (this) {
            T t = lruCache.get(key);
            if (t == null) {
                WeakReference<T> weakReference = weakRefs.get(key);
                if (weakReference != null) {
                    t = weakReference.get();
                    if (t != null) {
                        // Promoting the value back can push the LRU over its limit and evict other
                        // entries into weakRefs during this same call.
                        lruCache.put(key, t);
                    } else {
                        // Cleared references are only dropped here, when a lookup finds them.
                        weakRefs.remove(key);
                    }
                }
            }
            return t;
        }
    }
}
