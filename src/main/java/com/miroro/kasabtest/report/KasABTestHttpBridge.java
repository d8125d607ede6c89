/*
 * GET calls by path, with names and values passed in alternation; the result is returned directly
 * or handed to a handler.
 */
package com.miroro.kasabtest.report;

public interface KasABTestHttpBridge {

    String get(String path, Object... params);

    void getAsync(String path, KasABTestHttpHandler handler, Object... params);
}
