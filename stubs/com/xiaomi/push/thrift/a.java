package com.xiaomi.push.thrift;

/** Stand-in for the Xiaomi push SDK's obfuscated thrift enum of stats types (com.xiaomi.push.thrift.a). */
public enum a {
    CHANNEL_STATS_COUNTER(1);

    private final int b;

    a(int value) {
        this.b = value;
    }

    public int a() {
        return b;
    }
}
