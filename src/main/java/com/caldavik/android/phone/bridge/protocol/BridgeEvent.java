/*
 * A plain holder filled from the page's JSON; data stays null for types that carry no data.
 */
package com.caldavik.android.phone.bridge.protocol;

import com.alibaba.fastjson.JSONObject;

/**
 * An event from the web page to the bridge: its type and, for some types, its data.
 */
public class BridgeEvent {
    public String type;
    public JSONObject data;
}
