package org.apache.thrift.transport;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for Apache Thrift's TMemoryBuffer under the Xiaomi push SDK's obfuscated name
 * (org.apache.thrift.transport.b): an in-memory buffer that grows past its initial size; i_() is the byte count.
 */
public class b {

    private final ByteArrayOutputStream a;

    public b(int size) {
        a = new ByteArrayOutputStream(size);
    }

    public void write(byte[] buf, int off, int len) {
        a.write(buf, off, len);
    }

    public int i_() {
        return a.size();
    }
}
