package com.xiaomi.channel.commonutils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the Xiaomi push SDK's obfuscated network utilities (com.xiaomi.channel.commonutils.network.d),
 * which are not served: e() tells whether the active network is a connected Wi-Fi, k() names the active network.
 */
public class d {

    private static NetworkInfo a(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean e(Context context) {
        NetworkInfo info = a(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String k(Context context) {
        NetworkInfo info = a(context);
        return info == null ? null : info.getTypeName();
    }
}
