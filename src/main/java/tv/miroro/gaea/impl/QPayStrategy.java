/*
 * Runs a QQ wallet payment through the Tencent open-pay SDK. setActivity creates the IOpenApi
 * handle and registers a local broadcast receiver. pay then asks PayApi.createOrder for an order
 * with method id 11 and passes the reply's data to invokePay, which fills the SDK request and
 * calls execApi. Success and cancel for this strategy are reported only by that receiver. release
 * unregisters the receiver through the stored activity and then clears the fields, so it relies on
 * setActivity having set that activity.
 */
package tv.miroro.gaea.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.gaea.CSPayManager;
import tv.miroro.gaea.PayApi;
import tv.miroro.gaea.PayStrategy;
import tv.miroro.gaea.model.PayAppParam;
import tv.miroro.gaea.model.PayProductParam;
import tv.miroro.gaea.model.PayTradeParam;
import tv.miroro.gaea.model.PayUserParam;
import tv.miroro.zues.utils.KasLog;

public class QPayStrategy implements PayStrategy {

    private PayListener payListener;

    private Activity activity;

    /**
     * Set in setActivity and set back to null in release, so a second release skips the
     * unregister.
     */
    private BroadcastReceiver resultReceiver;

    private IOpenApi openApi;

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
        openApi = OpenApiFactory.getInstance(activity, "YOUR_QQ_APP_ID");
        resultReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // WechatPayStrategy registers for the same three actions, so the kaspay_method
                // extra tells the broadcasts apart. A missing extra reads as -1 and is ignored, as
                // is an intent with no action.
                int method = intent.getIntExtra("kaspay_method", -1);
                if (method != 11 || TextUtils.isEmpty(action)) {
                    return;
                }
                switch (action) {
                    case "com.kascendpay.success":
                        KasLog.debug("QPayStrategy", "KASPAY_SUCCESS");
                        if (null != payListener) {
                            payListener.onPaySuccess(11);
                        }
                        break;
                    case "com.kascendpay.failed":
                        KasLog.debug("QPayStrategy", "KASPAY_FAILED");
                        if (null != payListener) {
                            payListener.onPayFailed(11, -1);
                        }
                        break;
                    case "com.kascendpay.canceled":
                        KasLog.debug("QPayStrategy", "KASPAY_CANCELED");
                        if (null != payListener) {
                            payListener.onPayCancel(11);
                        }
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kascendpay.success");
        filter.addAction("com.kascendpay.failed");
        filter.addAction("com.kascendpay.canceled");
        LocalBroadcastManager.getInstance(activity).registerReceiver(resultReceiver, filter);
    }

    @Override
    public void pay(final PayAppParam appParam, PayProductParam productParam, final PayTradeParam tradeParam, PayUserParam userParam, final PayListener listener) {

        // Stored for the receiver and invokePay. The order callbacks below also read this field,
        // so after release none of them report anything.
        payListener = listener;
        PayApi.createOrder(appParam, productParam, tradeParam, userParam,
                CSPayManager.getClientInfo(activity),
                11, new Callback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject s) {
                        if (null == s) {
                            if (null != payListener) {
                                payListener.onPayFailed(11, 0);
                            }
                            return;
                        }
                        KasLog.debug("QPayStrategy", s.toString());
                        int code = s.optInt("code", -1);
                        String data = s.optString("data", "");
                        if (code == 0 && !TextUtils.isEmpty(data)) {
                            // The serial number sent to the SDK is the trade's own number
                            // (tradeNo), not a value returned by the server.
                            invokePay(tradeParam.tradeNo, data);
                        } else {
                            if (null != payListener) {
                                payListener.onPayFailed(1, 0);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String message, Throwable error) {
                        if (null != payListener) {
                            payListener.onPayFailed(1, 0);
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                });
    }

    @Override
    public void release() {
        if (null != resultReceiver) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(resultReceiver);
            resultReceiver = null;
        }
        activity = null;
        payListener = null;
        openApi = null;
    }

    private void invokePay(String orderNo, String data) {

        // These defaults survive only when data is not JSON. In that case the constructor throws
        // before any field is read, leaving tokenId, nonce, sig and bargainorId null and timeStamp
        // 0.
        String appId = "YOUR_QQ_APP_ID";
        String tokenId = null;
        long timeStamp = 0;
        String nonce = null;
        String pubAcc = "";
        String pubAccHint = "";
        String sig = null;
        String bargainorId = null;
        String sigType = "HMAC-SHA1";
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Once data parses, nothing below can throw, because the opt calls return a fallback
            // for an absent key. That fallback is an empty string, 0 for the time stamp, the fixed
            // app id, or HMAC-SHA1 for the signature type. qpaySig has no explicit fallback and
            // becomes an empty string when absent.
            appId = jsonObject.optString("qpayAppId", "YOUR_QQ_APP_ID");
            tokenId = jsonObject.optString("qpayTokenId", "");
            pubAcc = jsonObject.optString("qpayPubAcc", "");
            pubAccHint = jsonObject.optString("qpayPubAccHint", "");
            nonce = jsonObject.optString("qpayNonce", "");
            timeStamp = jsonObject.optLong("qpayTimeStamp", 0);
            bargainorId = jsonObject.optString("qpayBargainorId", "");
            sig = jsonObject.optString("qpaySig");
            sigType = jsonObject.optString("qpaySigType", "HMAC-SHA1");
        } catch (JSONException e) {
            KasLog.error("QPayStrategy", "", e);
        }

        // Written fully qualified because the SDK's request class has the same simple name as the
        // imported tv.miroro.gaea.PayApi.
        com.tencent.mobileqq.openpay.data.pay.PayApi api = new com.tencent.mobileqq.openpay.data.pay.PayApi();
        api.appId = appId;
        api.callbackScheme = "qwalletYOUR_QQ_APP_ID";
        api.tokenId = tokenId;
        api.serialNumber = orderNo;
        api.pubAcc = pubAcc;
        api.pubAccHint = pubAccHint;
        api.nonce = nonce;
        api.timeStamp = timeStamp;
        api.bargainorId = bargainorId;
        api.sig = sig;
        api.sigType = sigType;
        // checkParams decides whether the SDK is called at all. On true the listener first gets
        // onPayStart and then execApi sends the request. On false it gets onPayFailed(1, 3) and
        // nothing is sent.
        if (api.checkParams()) {
            if (null != payListener) {
                payListener.onPayStart();
            }
            openApi.execApi(api);
        } else {
            if (null != payListener) {
                payListener.onPayFailed(1, 3);
            }
        }
    }

    /**
     * Empty because results for this method arrive through the broadcast receiver, not as an
     * activity result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
