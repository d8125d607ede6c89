// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). Nothing is paid: pay() answers in the
// SDK's result format with status 6001 (cancelled by the user), or 4000 (failed) when the order
// string carries no order. Only a test's own call to setTestAnswer may set another status.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {
    private static volatile String testAnswer;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the resultStatus the next pay() calls answer, or null for unpaid. */
    public static void setTestAnswer(String resultStatus) {
        testAnswer = resultStatus;
    }

    /**
     * Opens no payment page here, unlike Alipay's PayTask, which shows one and blocks until the
     * user leaves it.
     */
    public String pay(String orderInfo, boolean showLoading) {
        String status;
        String memo;
        if (TextUtils.isEmpty(orderInfo) || !orderInfo.contains("out_trade_no")) {
            status = "4000";
            memo = "order invalid";
        } else if (testAnswer != null) {
            status = testAnswer;
            memo = "";
        } else {
            status = "6001";
            memo = "user cancelled";
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
