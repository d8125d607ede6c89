package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Xiaomi push SDK's XMPushService (the push connection service), which is not served.
 * Only what com.xiaomi.stats uses: the service as a Context, and g(), the name stats records carry.
 */
public class XMPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The name this service runs under: the package it serves. */
    public String g() {
        return getPackageName();
    }
}
