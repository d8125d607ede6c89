/*
 * Singleton that buffers push-service statistics and, during a timed window, packs the newest ones
 * into size-limited thrift packets. a(int) opens the window and g() closes it once the duration
 * has passed. a(b) adds records to the shared buffer, and e() uses d() and b(int) to build a
 * packet. a(XMPushService) must run before f() or e(), because they read the field it sets.
 */
package com.xiaomi.stats;

import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.service.ba;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.thrift.protocol.k;

public class f {
	private String a_3;
	private e e;
	private int c;
	private long d_3;
	private boolean b_3 = false;
	private com.xiaomi.channel.commonutils.stats.a f_2 = com.xiaomi.channel.commonutils.stats.a.a();

	static class a {
		static final f a = new f();
	}

	public static f a() {
		return a.a;
	}

	// Serializes buffered records from newest to oldest until the size limit is exceeded.
	private com.xiaomi.push.thrift.c b(int limitSize) {
		List<com.xiaomi.push.thrift.b> statsList = new ArrayList<com.xiaomi.push.thrift.b>();
		com.xiaomi.push.thrift.c packet = new com.xiaomi.push.thrift.c(this.a_3, statsList);
		if (!com.xiaomi.channel.commonutils.network.d.e(this.e.a_3)) {
			packet.a(com.xiaomi.channel.commonutils.android.d.i(this.e.a_3));
		}
		// The packet header is written into this buffer first, so its bytes count against
		// limitSize.
		org.apache.thrift.transport.b bufferTransport = new org.apache.thrift.transport.b(limitSize);
		org.apache.thrift.protocol.e protocol = new k.a().a(bufferTransport);
		try {
			packet.b(protocol);
		} catch (org.apache.thrift.f e) {
		}

		LinkedList<com.xiaomi.channel.commonutils.stats.a.a_2> statList = f_2.c();
		try {
			while (statList.size() > 0) {
				com.xiaomi.push.thrift.b stat = a(statList.getLast());
				if (stat != null) {
					stat.b(protocol);
				}
				// A record is serialized before this check only to measure it; the one that
				// crosses the limit is not added to the packet, and the loop stops.
				if (bufferTransport.i_() > limitSize) {
					break;
				}
				if (stat != null) {
					statsList.add(stat);
				}
				statList.removeLast();
			}
		} catch (NoSuchElementException e) {
		} catch (org.apache.thrift.f e) {
		}
		return packet;
	}

	public static e b() {
		synchronized (a.a) {
			return a.a.e;
		}
	}

	private void g() {
		if (this.b_3 && System.currentTimeMillis() - this.d_3 > c) {
			this.b_3 = false;
			this.d_3 = 0;
		}
	}

	public void a(int duration) {
		if (duration > 0) {
			// Converts seconds to milliseconds, so 3600 becomes 3,600,000; anything above 604,800
			// seconds is clamped.
			duration = duration * 1000;
			// capped at seven days
			if (duration > 604800000) {
				duration = 604800000;
			}

			// Repeating a call with the same duration while the window is on keeps the original
			// start time.
			if (this.c != duration || !this.b_3) {
				this.b_3 = true;
				this.d_3 = System.currentTimeMillis();
				this.c = duration;
				com.xiaomi.channel.commonutils.logger.b.c((new StringBuilder()).append("enable dot duration = ").append(duration).append(" start = ").append(this.d_3).toString());
			}
		}
	}

	public synchronized void a(XMPushService service) {
		this.e = new e(service);
		this.a_3 = "";
		ba.a().a(new g(this));
	}

	synchronized void a(com.xiaomi.push.thrift.b stats) {
		this.f_2.a(stats);
	}

	public boolean c() {
		return this.b_3;
	}

	boolean d() {
		g();
		return this.b_3 && this.f_2.b() > 0;
	}

	synchronized com.xiaomi.push.thrift.c e() {
		if (this.d()) {
			// The byte limit is 375 when d.e returns false for the service's a_3, and 750
			// otherwise.
			return b(!com.xiaomi.channel.commonutils.network.d.e(this.e.a_3) ? 375 : 750);
		}
		return null;
	}

	private com.xiaomi.push.thrift.b a(com.xiaomi.channel.commonutils.stats.a.a_2 record) {
		// A record whose a is 0 wraps a ready-made stats object; any other record becomes a
		// counter stat built from its a and b.
		if (record.a == 0) {
			if (record.c instanceof com.xiaomi.push.thrift.b) {
				return (com.xiaomi.push.thrift.b) record.c;
			}
			return null;
		}
		com.xiaomi.push.thrift.b stat = f();
		stat.a(com.xiaomi.push.thrift.a.CHANNEL_STATS_COUNTER.a());
		stat.c(record.a);
		stat.c(record.b);
		return stat;
	}

	synchronized com.xiaomi.push.thrift.b f() {
		com.xiaomi.push.thrift.b stats = new com.xiaomi.push.thrift.b();
		stats.a(com.xiaomi.channel.commonutils.network.d.k(this.e.a_3));
		stats.a_3 = 0;
		stats.c = 1;
		stats.d((int) (System.currentTimeMillis() / 1000));
		if (this.e.b_3 != null) {
			stats.e(this.e.b_3.g());
		}
		return stats;
	}
}
