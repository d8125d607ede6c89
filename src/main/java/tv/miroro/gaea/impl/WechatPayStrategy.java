/*
 * Runs a WeChat payment through the WeChat open SDK. setActivity builds the IWXAPI handle for the
 * current appId and registers a local broadcast receiver. pay asks PayApi.createOrder for an order
 * with method id 3, and sendWechatPay turns the reply's data into a PayReq, reports onPayStart and
 * sends the request. The outcome comes back only through the receiver, which reacts to broadcasts
 * carrying kaspay_method 3. release unregisters the receiver through the stored activity before
 * clearing the fields.
 */
package tv.miroro.gaea.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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
import tv.miroro.gaea.model.WechatInfo;
import tv.miroro.zues.utils.KasLog;

public class WechatPayStrategy implements PayStrategy {

    /**
     * Static, so all instances share these values and setWechatInfo changes them for every one.
     * setActivity reads appId when it creates and registers the handle, while sendWechatPay reads
     * both values when it sends. Calling setWechatInfo before setActivity makes the two agree.
     */
    public static String appId = "YOUR_WECHAT_APP_ID";
    public static String partnerId = "YOUR_WECHAT_PARTNER_ID";

    private PayListener payListener;

    private Activity activity;

    private IWXAPI wxApi;

    private BroadcastReceiver resultReceiver;

    public void setWechatInfo(WechatInfo wechatInfo) {
        // A null info leaves the current values unchanged.
        if (null != wechatInfo) {
            appId = wechatInfo.appId;
            partnerId = wechatInfo.partnerId;
        }
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
        // The handle is built from the application context, and registerApp uses the same appId
        // the handle was created with.
        wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId);
        wxApi.registerApp(appId);

        resultReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                int method = intent.getIntExtra("kaspay_method", -1);
                // QPayStrategy registers for the same three actions, so kaspay_method 3 picks out
                // the broadcasts meant for this strategy. Other method values, and intents with no
                // action, are ignored.
                if (method != 3 || TextUtils.isEmpty(action)) {
                    return;
                }
                switch (action) {
                    case "com.kascendpay.success":
                        KasLog.debug("WechatPayStrategy", "KASPAY_SUCCESS");
                        if (null != payListener) {
                            payListener.onPaySuccess(3);
                        }
                        break;
                    case "com.kascendpay.failed":
                        KasLog.debug("WechatPayStrategy", "KASPAY_FAILED");
                        if (null != payListener) {
                            payListener.onPayFailed(3, -1);
                        }
                        break;
                    case "com.kascendpay.canceled":
                        KasLog.debug("WechatPayStrategy", "KASPAY_CANCELED");
                        if (null != payListener) {
                            payListener.onPayCancel(3);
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
    public void pay(PayAppParam appParam, PayProductParam productParam, final PayTradeParam tradeParam, PayUserParam userParam, final PayListener listener) {

        // The order callbacks below report through the captured listener, so order failures still
        // reach it after release. The receiver and sendWechatPay use this field instead.
        payListener = listener;
        PayApi.createOrder(appParam, productParam, tradeParam, userParam,
                CSPayManager.getClientInfo(activity),
                3, new Callback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject s) {
                        if (null == s) {
                            if (null != listener) {
                                listener.onPayFailed(1, 0);
                            }
                            return;
                        }
                        int code = s.optInt("code", -1);
                        String data = s.optString("data", "");
                        if (code == 0 && !TextUtils.isEmpty(data)) {
                            sendWechatPay(data);
                        } else {
                            if (null != listener) {
                                listener.onPayFailed(1, 0);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String message, Throwable error) {
                        if (null != listener) {
                            listener.onPayFailed(1, 0);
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
        wxApi = null;
    }

    private void sendWechatPay(String data) {
        // Keys are read in order and getString throws on the first one missing, so later values
        // keep these empty defaults. For example, if tenpaySign is absent, prepayId and
        // packageValue are set but sign, nonceStr and timeStamp stay empty. The request is still
        // sent.
        String prepayId = "";
        String packageValue = "";
        String sign = "";
        String nonceStr = "";
        String timeStamp = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            prepayId = jsonObject.getString("tenpayPrepayid");
            packageValue = jsonObject.getString("tenpayPackage");
            sign = jsonObject.getString("tenpaySign");
            nonceStr = jsonObject.getString("noncestr");
            timeStamp = jsonObject.getString("timestamp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        // The server's package value goes out with a Sign= prefix, so a value X is sent as Sign=X.
        req.packageValue = "Sign=" + packageValue;
        req.sign = sign;
        // onPayStart is reported before sendReq. The success, failure or cancel that follows comes
        // only from the receiver.
        if (null != payListener) {
            payListener.onPayStart();
        }
        wxApi.sendReq(req);
    }

    /**
     * Empty because results arrive as broadcasts, not as activity results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
