/*
 * Holds one push-service instance under two typed references, a_3 as a plain Context and b_3 as
 * the XMPushService itself.
 */
package com.xiaomi.stats;

import android.content.Context;

import com.xiaomi.push.service.XMPushService;

/**
 * What the stats records are taken from: the push service as the Context for the network and operator checks,
 * and the service that names the records.
 */
class e {
	Context a_3;
	XMPushService b_3;

	e(XMPushService service) {
		// Both fields refer to the same object, so they always agree.
		this.a_3 = service;
		this.b_3 = service;
	}
}
