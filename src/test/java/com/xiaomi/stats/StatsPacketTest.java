/*
 * Checks, through the shared f instance, how 20 or 40 numbered b records come back as c values.
 * Each c holds the newest remaining records first, measures at most 375 by size() (750 on Wi-Fi),
 * and all of them together return every record. Each test sets up an XMPushService under
 * Robolectric, passes it to the shared instance and drains whatever an earlier test left, because
 * the instance lives for the whole process.
 */
package com.xiaomi.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.thrift.b;
import com.xiaomi.push.thrift.c;

import org.apache.thrift.protocol.k;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StatsPacketTest {
    private XMPushService service;
    private f stats;

    @Before
    public void setUp() {
        // Robolectric creates the service and runs its onCreate before it is handed on.
        service = Robolectric.setupService(XMPushService.class);
        stats = f.a();
        stats.a(service);
        stats.a(3600);
        while (stats.e() != null) {
            // drops records an earlier test left in the process-wide buffer
        }
    }

    private void collect(int count) {
        for (int i = 0; i < count; i++) {
            b record = stats.f();
            // The value passed here, 0 to count - 1, is what the assertions later find in each
            // event's c field.
            record.c(i);
            stats.a(record);
        }
    }

    private static int size(c packet) throws Exception {
        // The numbers compared with 375 and 750 in the tests come from here.
        org.apache.thrift.transport.b buffer = new org.apache.thrift.transport.b(0);
        packet.b(new k.a().a(buffer));
        return buffer.i_();
    }

    @Test
    public void packetTakesNewestRecordsWithinTheLimitAndLeavesTheRest() throws Exception {
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperatorName("TestMobile");
        collect(20);

        // With records 0 to 19 collected, the first result counts down from 19. For example, n = 6
        // would hold 19, 18, 17, 16, 15 and 14.
        c first = stats.e();
        int n = first.events.size();
        assertTrue(n > 1 && n < 20);
        for (int i = 0; i < n; i++) {
            assertEquals(19 - i, first.events.get(i).c);
        }
        assertEquals("TestMobile", first.operator);
        assertTrue(size(first) <= 375);

        c second = stats.e();
        assertEquals(19 - n, second.events.get(0).c);
        // One more record pushes the first result past 375, which shows it had been filled as far
        // as the limit allows.
        first.events.add(second.events.get(0));
        assertTrue(size(first) > 375);

        // Together all results must account for all 20 records.
        int total = n + second.events.size();
        for (c next = stats.e(); next != null; next = stats.e()) {
            total += next.events.size();
        }
        assertEquals(20, total);
    }

    @Test
    public void onWifiTheLimitIs750AndNoOperatorIsSent() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi becomes the active network before collecting, so these results use the larger
        // limit.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        collect(40);

        c packet = stats.e();
        int size = size(packet);
        // Forty records do not fit within 375, so a size above 375 shows that the raised limit was
        // applied.
        assertTrue(size > 375 && size <= 750);
        assertNull(packet.operator);
    }
}
