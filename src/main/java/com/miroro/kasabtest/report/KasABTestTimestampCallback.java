/*
 * OkHttp callback that passes a successful body to the stored TimeStampCallback. Statuses outside
 * 2xx, a null callback and network failures are all ignored without notice.
 */
package com.miroro.kasabtest.report;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class KasABTestTimestampCallback implements Callback {
    KasABTestTimestamp.TimeStampCallback callback;

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful() && callback != null) {
            callback.onTimestamp(response.body().string());
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
    }
}
