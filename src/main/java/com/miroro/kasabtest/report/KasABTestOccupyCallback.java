/*
 * OkHttp callback that only logs the response body at debug level and ignores failures; reading
 * the body with string() also closes it.
 */
package com.miroro.kasabtest.report;

import com.miroro.kasabtest.common.KasABTestLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class KasABTestOccupyCallback implements Callback {
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        KasABTestLog.debug("occupy = " + response.body().string());
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }
}
