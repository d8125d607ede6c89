/*
 * Callback that turns a response body into a result object for the caller.
 */
package com.miroro.kasabtest.report;

public interface KasABTestHttpHandler {
    Object handle(String result);
}
