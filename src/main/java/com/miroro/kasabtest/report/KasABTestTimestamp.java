/*
 * Holds the OkHttp client that KasABTestTimestampCallable uses, and declares the callback type
 * that receives a timestamp string.
 */
package com.miroro.kasabtest.report;

import okhttp3.OkHttpClient;

public class KasABTestTimestamp {

    OkHttpClient client = null;

    public KasABTestTimestamp(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    public interface TimeStampCallback {
        void onTimestamp(String ts);
    }
}
