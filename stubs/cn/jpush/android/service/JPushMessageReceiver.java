/*
 * Stand-in for JPush's cn.jpush.android.service.JPushMessageReceiver (JPush SDK, not served on Maven
 * Central). No push service runs here, so nothing sends it operation results; the callbacks the app
 * overrides do nothing by default, as in the SDK.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    /**
     * Empty here, so broadcasts never reach the callbacks below; the SDK dispatches them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }
}
