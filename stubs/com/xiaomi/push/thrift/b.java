package com.xiaomi.push.thrift;

import org.apache.thrift.f;
import org.apache.thrift.protocol.e;

/**
 * Stand-in for the Xiaomi push SDK's obfuscated thrift struct of one stats event (com.xiaomi.push.thrift.b).
 * a_3 (channel id) and c (value) are named as com.xiaomi.stats.f reads them; strings left unset are not written.
 */
public class b {
    public int a_3;
    public int type;
    public int c;
    public String connpt;
    public String annotation;
    public int time;
    public String user;

    public void a(int type) {
        this.type = type;
    }

    public void a(String connpt) {
        this.connpt = connpt;
    }

    public void c(int value) {
        this.c = value;
    }

    public void c(String annotation) {
        this.annotation = annotation;
    }

    public void d(int time) {
        this.time = time;
    }

    public void e(String user) {
        this.user = user;
    }

    public void b(e out) throws f {
        out.writeStructBegin();
        a(out, 1, a_3);
        a(out, 2, type);
        a(out, 3, c);
        a(out, 4, connpt);
        a(out, 5, annotation);
        a(out, 6, time);
        a(out, 7, user);
        out.writeFieldStop();
        out.writeStructEnd();
    }

    private static void a(e out, int id, int value) throws f {
        out.writeFieldBegin((short) id, e.I32);
        out.writeI32(value);
    }

    private static void a(e out, int id, String value) throws f {
        if (value != null) {
            out.writeFieldBegin((short) id, e.STRING);
            out.writeString(value);
        }
    }
}
