package com.caldavik.android.phone.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.caldavik.android.phone.bridge.protocol.BridgeEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class BridgeWebViewClientTest {

    @Test
    public void pageLoadPostsStartLoadedAndTitle() {
        List<BridgeEvent> events = new ArrayList<>();
        Disposable subscription = BusProvider.getInstance().toObservable()
                .subscribe(e -> events.add((BridgeEvent) e));
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        webView.setWebViewClient(new BridgeWebViewClient());
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl("http://127.0.0.1/page.html");
        shadowOf(Looper.getMainLooper()).idle();
        subscription.dispose();

        assertEquals(3, events.size());
        assertEquals("PAGE_START", events.get(0).type);
        assertEquals("http://127.0.0.1/page.html", events.get(0).data.getString("url"));
        assertEquals("PAGE_LOADED", events.get(1).type);
        assertNull(events.get(1).data);
        assertEquals("RECEIVED_TITLE", events.get(2).type);
        assertEquals(webView.getTitle(), events.get(2).data.getString("title"));
    }
}
