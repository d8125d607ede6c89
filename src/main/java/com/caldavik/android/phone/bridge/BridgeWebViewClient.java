/*
 * Turns WebView page-load callbacks into BridgeEvent objects posted on the shared bus. When
 * loading begins it sends PAGE_START with the view's current URL. When loading finishes it sends
 * PAGE_LOADED, then RECEIVED_TITLE with the page title.
 */
package com.caldavik.android.phone.bridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.caldavik.android.phone.bridge.protocol.BridgeEvent;

class BridgeWebViewClient extends WebViewClient
{
    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        // PAGE_LOADED carries no data object, so listeners get the title only from the
        // RECEIVED_TITLE event posted right after it.
        BridgeEvent loadedEvent = new BridgeEvent();
        loadedEvent.type = "PAGE_LOADED";
        BusProvider.getInstance().post(loadedEvent);
        BridgeEvent titleEvent = new BridgeEvent();
        titleEvent.type = "RECEIVED_TITLE";
        titleEvent.data = new JSONObject();
        titleEvent.data.put("title", view.getTitle());
        BusProvider.getInstance().post(titleEvent);
    }

    @Override // android.webkit.WebViewClient
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        JSONObject eventData = new JSONObject();
        eventData.put("url", view.getUrl());
        BridgeEvent event = new BridgeEvent();
        event.type = "PAGE_START";
        event.data = eventData;
        BusProvider.getInstance().post(event);
    }
}
