package com.xiaomi.push.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Xiaomi push SDK's obfuscated service config holder (com.xiaomi.push.service.ba), which is
 * not served: a singleton that keeps the listeners told of the stats duration the push config carries.
 */
public class ba {

    /** Told the stats duration, in seconds, when the push config sets it. */
    public interface a {
        void a(int durationSeconds);
    }

    private static final ba b = new ba();
    private final List<a> c = new CopyOnWriteArrayList<a>();

    public static ba a() {
        return b;
    }

    public void a(a listener) {
        c.add(listener);
    }
}
