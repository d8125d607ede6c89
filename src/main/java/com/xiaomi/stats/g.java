/*
 * Adapts the ba.a callback by passing each duration value on, unchanged, to a(int) of the held
 * object.
 */
package com.xiaomi.stats;

import com.xiaomi.push.service.ba;

/**
 * Hands the stats duration of the push config on to f, which enables collection for that long.
 */
class g implements ba.a {
	private final f a;

	g(f stats) {
		this.a = stats;
	}

	@Override
	public void a(int durationSeconds) {
		// Passes the value straight through with no range check; zero and negative values go on as
		// they are.
		this.a.a(durationSeconds);
	}
}
