/*
 * Receives the A/B test server's reply to the "api/get" GET sent by CSFeedbackMgr's bridge, which
 * sets handler and bridge first. On success the handler parses the body, and only a KasABTestInfo
 * result is registered on the bridge's owning manager and passed to the pending static
 * infoCallback. On failure the handler gets null and the pending callback is dropped.
 */
package tv.miroro.nike;

import com.miroro.kasabtest.KasABTest;
import com.miroro.kasabtest.bean.KasABTestInfo;
import com.miroro.kasabtest.report.KasABTestHttpHandler;

import io.reactivex.annotations.Nullable;

import tv.miroro.basis.http.Http;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.listener.Callback;

class HttpGetCallback implements Callback<Http.Resp> {
    KasABTestHttpHandler handler;

    CSFeedbackMgrBridge bridge;

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(Http.Resp resp) {
        if (handler != null) {
            Object info = handler.handle(resp.body);
            if (info instanceof KasABTestInfo) {
                KasABTestInfo kasInfo = (KasABTestInfo) info;
                Router.logger().d("CSFeedbackMgr", "doGet success info=" + kasInfo.toString());

                CSFeedbackMgr.registerInfoFromCallback(bridge.owner, kasInfo);

                // The static field is cleared before onInfo runs, so each pending callback fires
                // at most once.
                KasABTest.InfoCallback infoCallback = CSFeedbackMgr.infoCallback;
                CSFeedbackMgr.infoCallback = null;
                if (infoCallback != null) {
                    infoCallback.onInfo(kasInfo);
                }
            }
        }
    }

    @Override
    public void onFailure(int code, @Nullable String msg, @Nullable Throwable exception) {
        if (handler != null) {
            handler.handle(null);
        }

        CSFeedbackMgr.infoCallback = null;
    }
}
