package com.xiaomi.channel.commonutils.android;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the Xiaomi push SDK's obfuscated device utilities (com.xiaomi.channel.commonutils.android.d),
 * which are not served: i() gives the SIM operator's name.
 */
public class d {

    public static String i(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : tm.getSimOperatorName();
    }
}
