package com.caldavik.android.phone.bridge;

/**
 * The bridge's event bus: what is posted goes on the app's bus, to every current subscriber.
 */
final class BusProvider {

    private static final BusProvider INSTANCE = new BusProvider();

    private BusProvider() {
    }

    static BusProvider getInstance() {
        return INSTANCE;
    }

    void post(Object event) {
        tv.miroro.zues.eventbus.BusProvider.post(event);
    }
}
