/*
 * Gives an entry's weight, in the units of MemoryCache's maximum size.
 */
package tv.miroro.zues.toolkit.cache.memory;

public interface SizeOf<T> {
    int sizeOf(String filePath, T t);
}
