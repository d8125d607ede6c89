/*
 * Analytics contract: a resume/pause pair per Activity records page visits, and payments go to
 * trackPayment.
 */
package tv.miroro.basis.router.facade.component;

import android.app.Activity;

/**
 * App analytics: page visits and payments.
 */
public interface Analysis {
    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    /**
     * @param amount in the smallest currency unit (cents)
     */
    void trackPayment(String uid, String tradeNo, int amount, String currency, String channel);

    /**
     * Forwards unchanged, so amount stays in cents, e.g. 600 for six yuan.
     */
    default void reportPayment(String uid, String tradeNo, int amount, String currency, String channel) {
        trackPayment(uid, tradeNo, amount, currency, channel);
    }
}
