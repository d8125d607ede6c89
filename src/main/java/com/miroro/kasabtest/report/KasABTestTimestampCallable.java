/*
 * Fetches a timestamp with a synchronous GET on the client held by the timestamp object. The call
 * blocks the thread that runs it and returns the response body, or null for an unsuccessful
 * status.
 */
package com.miroro.kasabtest.report;

import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;

class KasABTestTimestampCallable implements Callable {
    KasABTestTimestamp timestamp;

    @Override
    public Object call() throws Exception {
        return fetch();
    }

    public String fetch() throws Exception {
        String tsUrl = "https://api.live-platform.example/api/timestamp/get.htm";
        Request tsRequest = new Request.Builder().url(tsUrl).build();
        Response response = timestamp.client.newCall(tsRequest).execute();
        if (response.isSuccessful()) {
            return response.body().string();
        }
        return null;
    }
}
