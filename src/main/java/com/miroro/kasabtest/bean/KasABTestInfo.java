/*
 * Carries one module's stored record, whose name, version and context map to the gmodule, gversion
 * and context columns, plus a code and message that start at -1 and an unknown-error text and are
 * never stored.
 */
package com.miroro.kasabtest.bean;

/**
 *
 * ABTest SDK相关信息
 */
public class KasABTestInfo {
    public String module;
    public String version;
    public String context;
    public int code = -1;
    public String message = "未知错误";

    public static transient KasABTestInfo DEFAULT = new KasABTestInfo();

    public KasABTestInfo() {

    }
    public KasABTestInfo(String module, String version, String context) {
        this.module = module;
        this.version = version;
        this.context = context;
    }

    @Override
    public String toString() {
        return "KasABTestInfo{" +
                "gModule='" + module + '\'' +
                ", gVersion='" + version + '\'' +
                ", context='" + context + '\'' +
                 '}';
    }
}
