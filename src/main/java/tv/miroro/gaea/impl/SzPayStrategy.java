/*
 * Runs a card payment in which the user enters the card details on a separate screen. pay stores
 * the app, trade and user params and asks PayApi.createSzOrder for a bill, which showPayDialog
 * hands to ShenzhouPayDlg with request code 10086. The host activity has to forward its
 * onActivityResult here. The serial number, password, bill and type are then read into fields and
 * sent by requestPay through PayApi.submitSzPay, and handleCode turns the returned code into
 * listener calls.
 */
package tv.miroro.gaea.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.gaea.PayApi;
import tv.miroro.gaea.PayStrategy;
import tv.miroro.gaea.model.PayAppParam;
import tv.miroro.gaea.model.PayProductParam;
import tv.miroro.gaea.model.PayTradeParam;
import tv.miroro.gaea.model.PayUserParam;
import tv.miroro.gaea.ui.ShenzhouPayDlg;

public class SzPayStrategy implements PayStrategy {

    private PayListener payListener;

    private Activity activity;

    /**
     * Kept from pay because requestPay runs later, from onActivityResult, and submitSzPay needs
     * these params again.
     */
    private PayAppParam appParam;
    private PayTradeParam tradeParam;
    private PayUserParam userParam;

    /**
     * Filled from the dialog's result extras in onActivityResult and read by requestPay. payType's
     * "0" is replaced whenever those extras are present.
     */
    private String bill;
    private String serialNumber;
    private String password;
    private String payType = "0";

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void pay(final PayAppParam appParam, PayProductParam productParam, PayTradeParam tradeParam, PayUserParam userParam, final PayListener listener) {

        payListener = listener;
        this.appParam = appParam;
        this.tradeParam = tradeParam;
        this.userParam = userParam;
        // A null reply, a code other than 0, or an empty data string ends in onPayFailed(1, 0).
        // Otherwise data becomes the bill passed to the dialog.
        PayApi.createSzOrder(appParam, productParam, tradeParam, userParam, new Callback<JSONObject>() {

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
                    showPayDialog(data);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the dialog opened by showPayDialog are handled. Any other request code
        // returns without touching the listener.
        if (requestCode != 10086) {
            return;
        }

        // 0 is Activity.RESULT_CANCELED. Every other result code, such as RESULT_OK (-1), is
        // treated as a filled-in form and checked for card data.
        switch (resultCode) {
            case 0:
                // 用户取消支付
                if (null != payListener)
                    payListener.onPayCancel(4);
                break;
            default:
                // 获取支付界面返回的卡号、卡密及卡种信息
                if (data == null || data.getExtras() == null) {
                    if (null != payListener)
                        payListener.onPayFailed(4, -1);
                    return;
                }
                serialNumber = data.getExtras().getString("strsn");
                password = data.getExtras().getString("strpass");
                bill = data.getExtras().getString("bill");
                payType = data.getExtras().getString("strtype");
                // Nothing is sent unless both the serial number and the password are non-empty.
                // The bill and type are passed on as they come.
                if (TextUtils.isEmpty(serialNumber) || TextUtils.isEmpty(password)) {
                    if (null != payListener)
                        payListener.onPayFailed(4, -1);
                    return;
                }
                requestPay();
                break;
        }
    }

    /**
     * Needs a non-null activity, so by the time the order reply arrives, setActivity must have run
     * and release must not have.
     */
    private void showPayDialog(String order) {
        Intent intent = new Intent(activity, ShenzhouPayDlg.class);
        Bundle bundle = new Bundle();
        bundle.putString("bill", order);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 10086);
    }

    private void requestPay() {
        PayApi.submitSzPay(bill, serialNumber, password, payType, appParam, tradeParam, userParam, new Callback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject s) {
                if (null == s) {
                    if (null != payListener) {
                        payListener.onPayFailed(4, -1);
                    }
                    return;
                }
                // Read as a string, so a numeric 200 in the reply also becomes "200". A missing
                // code gives an empty string, which handleCode treats as a generic failure.
                String code = s.optString("code", "");
                handleCode(code);
            }

            @Override
            public void onFailure(int statusCode, String message, Throwable error) {
                if (null != payListener) {
                    payListener.onPayFailed(4, -1);
                }
            }

            @Override
            public void onStart() {
            }

        });
    }

    private void handleCode(String code) {
        // "200" gives onPaySuccess(4), "107" or "104" gives onPayFailed(4, 2), and "915" gives
        // onPayFailed(4, 1). Any other code gives onPayFailed(4, -1).
        if ("200".equals(code)) {
            if (null != payListener)
                payListener.onPaySuccess(4);
        } else if ("107".equals(code) || "104".equals(code)) {
            if (null != payListener)
                payListener.onPayFailed(4, 2);
        } else if ("915".equals(code)) {
            if (null != payListener)
                payListener.onPayFailed(4, 1);
        } else {
            if (null != payListener)
                payListener.onPayFailed(4, -1);
        }
    }
}
