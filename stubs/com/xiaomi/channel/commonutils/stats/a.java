package com.xiaomi.channel.commonutils.stats;

import java.util.LinkedList;

/**
 * Stand-in for the Xiaomi push SDK's obfuscated stats buffer (com.xiaomi.channel.commonutils.stats.a), which is
 * not served: one process-wide list of stats records, oldest first. c() hands out the live list, so records the
 * reader removes are gone and the rest stay.
 */
public class a {

    /** One record: a counter (a != 0, with its text b) or, with a == 0, a ready stats object c. */
    public static class a_2 {
        public final int a;
        public final String b;
        public final Object c;

        a_2(int a, String b, Object c) {
            this.a = a;
            this.b = b;
            this.c = c;
        }
    }

    private static final a d = new a();
    private final LinkedList<a_2> e = new LinkedList<a_2>();

    public static a a() {
        return d;
    }

    public synchronized void a(Object stats) {
        e.add(new a_2(0, null, stats));
    }

    public synchronized int b() {
        return e.size();
    }

    public LinkedList<a_2> c() {
        return e;
    }
}
