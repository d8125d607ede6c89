/*
 * Pay SDKs relaunch this Activity with their result intent, either first through onCreate or again
 * through onNewIntent. Either way handle offers the intent to the QQ API first and the WeChat API
 * second. The matching callback maps the SDK code to 0, -1 or 1, and send turns that into one of
 * three local broadcast actions. The activity finishes right after handling, so it never shows a
 * screen.
 */
package tv.miroro.gaea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;

import tv.miroro.gaea.impl.WechatPayStrategy;

/**
 * Receives the pay results WeChat (as the app's wxapi.WXPayEntryActivity) and QQ wallet (through
 * the qwallet callback scheme) send back, and hands them to the running strategy as a local
 * broadcast tagged with kaspay_method 3 or 11.
 */
public class PayActivity extends Activity implements IWXAPIEventHandler, IOpenApiListener {

    private IWXAPI wxApi;
    private IOpenApi qqApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), WechatPayStrategy.appId);
        qqApi = OpenApiFactory.getInstance(this, "YOUR_QQ_APP_ID");
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the newest result rather than the intent that first
        // created the activity.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // QQ's handleIntent returns false for intents it does not recognise, and only those fall
        // through to WeChat, so one intent is not handled by both.
        if (!qqApi.handleIntent(intent, this)) {
            wxApi.handleIntent(intent, this);
        }
        // Finishes even when neither SDK recognised the intent, so a stray launch closes at once
        // with no broadcast.
        finish();
    }

    /**
     * Requests from WeChat to the app are ignored; only responses lead to a broadcast.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // WeChat responses that are not pay results, e.g. a share result, are dropped without a
        // broadcast.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // ERR_OK becomes 0 and user cancel becomes -1. Every other error code becomes 1, so a
            // general error counts as failed rather than cancelled.
            send(3, resp.errCode == BaseResp.ErrCode.ERR_OK ? 0
                    : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? -1 : 1);
        }
    }

    @Override
    public void onOpenResponse(BaseResponse response) {
        // retCode 0 counts as paid and -1 as cancelled; any other code counts as failed.
        send(11, response.retCode == 0 ? 0 : response.retCode == -1 ? -1 : 1);
    }

    /**
     * @param result 0 paid, -1 cancelled, otherwise failed
     */
    private void send(int method, int result) {
        // The result picks the success, canceled or failed action, and receivers tell methods
        // apart by kaspay_method. For example, a cancelled QQ payment sends the canceled action
        // with kaspay_method 11.
        String action = result == 0 ? "com.kascendpay.success"
                : result == -1 ? "com.kascendpay.canceled" : "com.kascendpay.failed";
        Intent broadcast = new Intent(action);
        broadcast.putExtra("kaspay_method", method);
        // A local broadcast reaches only receivers registered in this process. The strategy must
        // have registered before the SDK returns, or it misses the result.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
