/*
 * Signs the sorted query string built by KasABTestReport; the result is sent as the _wsign
 * parameter.
 */
package com.miroro.kasabtest.report;

public interface KasABTestReportCallback {
    String sign(String content);
}
