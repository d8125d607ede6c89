package com.xiaomi.push.thrift;

import java.util.List;

import org.apache.thrift.f;
import org.apache.thrift.protocol.e;

/**
 * Stand-in for the Xiaomi push SDK's obfuscated thrift struct of a stats packet (com.xiaomi.push.thrift.c):
 * an id, the list of stats events, and the operator when set.
 */
public class c {
    public String uuid;
    public List<b> events;
    public String operator;

    public c(String uuid, List<b> events) {
        this.uuid = uuid;
        this.events = events;
    }

    public void a(String operator) {
        this.operator = operator;
    }

    public void b(e out) throws f {
        out.writeStructBegin();
        out.writeFieldBegin((short) 1, e.STRING);
        out.writeString(uuid);
        out.writeFieldBegin((short) 2, e.LIST);
        out.writeListBegin(e.STRUCT, events.size());
        for (b event : events) {
            event.b(out);
        }
        if (operator != null) {
            out.writeFieldBegin((short) 3, e.STRING);
            out.writeString(operator);
        }
        out.writeFieldStop();
        out.writeStructEnd();
    }
}
