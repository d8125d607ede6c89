/*
 * Writes Thrift's compact encoding to the transport, stacking each enclosing struct's last field
 * id for delta field headers.
 */
package org.apache.thrift.protocol;

import java.nio.charset.Charset;
import java.util.ArrayDeque;

/**
 * Stand-in for Apache Thrift's TCompactProtocol under the Xiaomi push SDK's obfuscated name
 * (org.apache.thrift.protocol.k, factory k.a): field headers as id deltas, zigzag varint integers,
 * length-prefixed UTF-8 strings, one-byte list headers for short lists.
 */
public class k extends e {

    /** The protocol factory. */
    public static class a {
        public e a(org.apache.thrift.transport.b transport) {
            return new k(transport);
        }
    }

    private final ArrayDeque<Short> lastIds = new ArrayDeque<Short>();
    private short lastId;
    private final byte[] buf = new byte[5];

    k(org.apache.thrift.transport.b transport) {
        super(transport);
    }

    private static int compactType(byte type) {
        switch (type) {
            case I32: return 5;
            case STRING: return 8;
            case LIST: return 9;
            // Every other type becomes 12, the struct code here; TCompactProtocol gives I64, I16,
            // byte, double and bool their own codes.
            default: return 12;
        }
    }

    private void writeByte(int value) {
        buf[0] = (byte) value;
        trans.write(buf, 0, 1);
    }

    private void writeVarint(int value) {
        int n = 0;
        while ((value & ~0x7F) != 0) {
            buf[n++] = (byte) ((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf[n++] = (byte) value;
        trans.write(buf, 0, n);
    }

    @Override
    public void writeStructBegin() {
        lastIds.push(lastId);
        lastId = 0;
    }

    @Override
    public void writeStructEnd() {
        lastId = lastIds.pop();
    }

    @Override
    public void writeFieldBegin(short id, byte type) {
        if (id > lastId && id - lastId <= 15) {
            writeByte((id - lastId) << 4 | compactType(type));
        } else {
            writeByte(compactType(type));
            writeVarint((id << 1) ^ (id >> 31));
        }
        lastId = id;
    }

    @Override
    public void writeFieldStop() {
        writeByte(0);
    }

    @Override
    public void writeListBegin(byte elemType, int size) {
        if (size <= 14) {
            writeByte(size << 4 | compactType(elemType));
        } else {
            writeByte(0xF0 | compactType(elemType));
            writeVarint(size);
        }
    }

    @Override
    public void writeI32(int value) {
        writeVarint((value << 1) ^ (value >> 31));
    }

    @Override
    public void writeString(String value) {
        byte[] bytes = value.getBytes(Charset.forName("UTF-8"));
        writeVarint(bytes.length);
        trans.write(bytes, 0, bytes.length);
    }
}
