/*
 * One step of a recorded path: its tag and the time markAdd stored, in milliseconds since the
 * epoch.
 */
package com.miroro.kasabtest.module;

import java.io.Serializable;

public class KasABTestUnit implements Serializable {
    /**
     * 时间戳
     */
    public long mTimeStamp = -1;
    /**
     * 标签
     */
    public String mTag = "";
    /**
     * 消息
     */
    public String mMsg = null;

}
