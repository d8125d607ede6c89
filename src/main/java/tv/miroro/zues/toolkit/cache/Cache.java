/*
 * Stores values of one type under string keys and returns them by key.
 */
package tv.miroro.zues.toolkit.cache;

/**
 * A keyed cache.
 */
public interface Cache<T> {
    void put(String key, T obj);

    T get(String key);
}
