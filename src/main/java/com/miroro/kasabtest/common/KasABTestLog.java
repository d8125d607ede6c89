/*
 * Writes Android debug and error log lines only when the SDK config's isEnabled is true, tagging
 * each with the caller's file name and prefixing the caller's method and line. Caller details go
 * into static fields that recordCaller fills just before format reads them.
 */
package com.miroro.kasabtest.common;

import android.util.Log;

import com.miroro.kasabtest.module.KasABTestManager;

public class KasABTestLog {
    static  String fileName;
    static  String methodName;
    static  int lineNumber;

    private KasABTestLog(){

    }

    public static boolean isEnabled() {
        return KasABTestManager.getInstance().getConfig().isEnabled();
    }

    private static String format(String message) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[").append(methodName).append(":").append(lineNumber).append("]").append(message);
        return buffer.toString();
    }

    /**
     * Index 1 is the method that called error or debug, because index 0 is the frame where the
     * Throwable was created.
     */
    private static void recordCaller(StackTraceElement[] st){
        fileName=st[1].getFileName();
        methodName=st[1].getMethodName();
        lineNumber=st[1].getLineNumber();
    }

    public static void error(String message) {
        if(!isEnabled()){
            return;
        }
        {
            StackTraceElement[] elements = new Throwable().getStackTrace();
            recordCaller(elements);
        }
        Log.e(fileName,format(message));
    }

    public static void debug(String message) {
        if(!isEnabled()){
            return;
        }
        {
            StackTraceElement[] elements = new Throwable().getStackTrace();
            recordCaller(elements);
        }
        Log.d(fileName,format(message));

    }
}
