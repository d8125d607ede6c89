package org.apache.thrift;

/** Stand-in for Apache Thrift's TException under the Xiaomi push SDK's obfuscated name (org.apache.thrift.f). */
public class f extends Exception {
}
