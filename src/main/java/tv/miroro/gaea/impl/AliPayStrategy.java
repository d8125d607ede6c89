/*
 * Runs an Alipay payment in two stages. pay asks PayApi.createOrder for an order with method id 1,
 * and startAliPay takes the alipayPackage string from the reply and passes it to the SDK's PayTask
 * on a new thread. handleAliResult then goes back to the UI thread through the activity and turns
 * resultStatus into PayListener calls. setActivity must run before pay, and release clears the
 * activity and listener that those later stages read.
 */
package tv.miroro.gaea.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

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
import tv.miroro.gaea.model.Result;
import tv.miroro.zues.utils.KasLog;

public class AliPayStrategy implements PayStrategy {

    /**
     * Kept so that startAliPay and the UI-thread handler, which run after pay returns, can report.
     * release sets it to null, and from then on they report nothing.
     */
    private PayListener payListener;

    private Activity activity;


    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;

    }

    @Override
    public void pay(final PayAppParam appParam, PayProductParam productParam, PayTradeParam tradeParam, PayUserParam userParam, final PayListener listener) {

        payListener = listener;

        PayApi.createOrder(appParam, productParam, tradeParam, userParam,
                CSPayManager.getClientInfo(activity),
                1, new Callback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject s) {
                        // These callbacks report through the listener argument, not the field, so
                        // order failures are still reported after release. A null reply, a code
                        // other than 0, or an empty data string each end in onPayFailed(1, 0).
                        if (null == s) {
                            if (null != listener) {
                                listener.onPayFailed(1, 0);
                            }
                            return;
                        }
                        int code = s.optInt("code", -1);
                        String data = s.optString("data", "");
                        if (code == 0 && !TextUtils.isEmpty(data)) {
                            startAliPay(data);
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
        activity = null;
        payListener = null;
    }

    private void startAliPay(String data) {
        // Starts empty because getString throws JSONException when data is not JSON or has no
        // alipayPackage key. In that case the empty check below reports onPayFailed(1, 0) and the
        // SDK is never started.
        String orderInfo = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            orderInfo = jsonObject.getString("alipayPackage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(orderInfo)) {
            if (null != payListener) {
                payListener.onPayFailed(1, 0);
            }
            return;
        }
        if (null != payListener) {
            payListener.onPayStart();
        }
        KasLog.debug("AliPayStrategy", "Ali pay orderinfo:" + orderInfo);
        final String payInfo = orderInfo;
        // The activity is captured now, so a release during the payment does not change which
        // activity the PayTask uses.
        final Activity payActivity = activity;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(payActivity);
                // pay returns its result string only when the Alipay flow ends, which is why it
                // runs on its own thread and not the caller's.
                String result = alipay.pay(payInfo, true);
                handleAliResult(result);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Runs on the worker thread; if release() ran before the SDK returned, there is no activity or
     * listener left and the result is only logged.
     */
    private void handleAliResult(final String result) {
        KasLog.debug("AliPayStrategy", "result = " + result);
        // Read once into a local so the null check and runOnUiThread use the same reference, even
        // if release clears the field in between.
        final Activity current = activity;
        if (null == current) {
            return;
        }
        current.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Result resultObj = null;
                resultObj = new Result(result);
                String resultStatus = resultObj.resultStatus;
                // 6001 gives onPayCancel(1), 6002 gives onPayFailed(1, -2), 8000 gives
                // onPayPending, and 9000 gives onPaySuccess(1). Any other status, including null,
                // matches none of these and gives onPayFailed(1, -1).
                if (TextUtils.equals(resultStatus, "6001")) {
                    if (null != payListener)
                        payListener.onPayCancel(1);
                } else {
                    if (TextUtils.equals(resultStatus, "6002")) {
                        if (null != payListener)
                            payListener.onPayFailed(1, -2);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        if (null != payListener)
                            payListener.onPayPending();
                    } else if (TextUtils.equals(resultStatus, "9000")) {
                        if (null != payListener)
                            payListener.onPaySuccess(1);
                    } else {
                        if (null != payListener)
                            payListener.onPayFailed(1, -1);
                    }
                }
            }
        });
    }

    /**
     * Empty because the outcome comes from PayTask's return value, not from an activity result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
