package com.xiaomi.channel.commonutils.logger;

import android.util.Log;

/** Stand-in for the Xiaomi push SDK's obfuscated logger (com.xiaomi.channel.commonutils.logger.b), not served. */
public class b {

    public static void c(String msg) {
        Log.i("XMPush", msg);
    }
}
