/*
 * Contract each pay method implements. The factory creates one, the caller attaches the host
 * Activity and calls pay with the trade models and a listener. The host Activity's
 * onActivityResult is forwarded in, and release is called when the strategy is done. The listener
 * is the only path by which results come back.
 */
package tv.miroro.gaea;

import android.app.Activity;
import android.content.Intent;

import tv.miroro.gaea.model.PayAppParam;
import tv.miroro.gaea.model.PayProductParam;
import tv.miroro.gaea.model.PayTradeParam;
import tv.miroro.gaea.model.PayUserParam;

/**
 * One pay method (see PayStrategyFactory). The host activity is set first, then pay() creates the
 * server order and runs the SDK; the outcome comes back through PayListener.
 */
public interface PayStrategy {

    void setActivity(Activity activity);

    /**
     * The same as setActivity.
     */
    default void attach(Activity activity) {
        // Forwards to setActivity, so implementers override only that method.
        setActivity(activity);
    }

    void pay(PayAppParam appParam, PayProductParam productParam, PayTradeParam tradeParam, PayUserParam userParam, PayListener listener);

    void release();

    /**
     * The host calls this from its own onActivityResult with the arguments unchanged.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Pay events. method is the pay method (1 Alipay, 3 WeChat, 4 Shenzhou card, 11 QQ); code is the
     * local failure reason (0 order error, 1 wrong amount, 2 card error, -2 network, other values a
     * generic failure).
     */
    interface PayListener {
        void onPayStart();

        void onPayPending();

        void onPaySuccess(int method);

        void onPayFailed(int method, int code);

        void onPayCancel(int method);
    }
}
