package org.apache.thrift.protocol;

import org.apache.thrift.f;

/**
 * Stand-in for Apache Thrift's TProtocol under the Xiaomi push SDK's obfuscated name (org.apache.thrift.protocol.e):
 * the writes the stand-in thrift structs make, with Thrift's type codes.
 */
public abstract class e {

    public static final byte I32 = 8;
    public static final byte STRING = 11;
    public static final byte STRUCT = 12;
    public static final byte LIST = 15;

    protected final org.apache.thrift.transport.b trans;

    protected e(org.apache.thrift.transport.b trans) {
        this.trans = trans;
    }

    public abstract void writeStructBegin() throws f;

    public abstract void writeStructEnd() throws f;

    public abstract void writeFieldBegin(short id, byte type) throws f;

    public abstract void writeFieldStop() throws f;

    public abstract void writeListBegin(byte elemType, int size) throws f;

    public abstract void writeI32(int value) throws f;

    public abstract void writeString(String value) throws f;
}
