/*
 * Estimates server time by fetching a timestamp once and then adding the device uptime that has
 * passed since that fetch. When the last sync is older than the timeout set in init, the next
 * getServerTime call fetches again. peekServerTime returns the estimate without ever fetching.
 */
package tv.miroro.basis.http.impl;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import tv.miroro.basis.http.Http;
import tv.miroro.basis.http.Server;
import tv.miroro.basis.http.model.RequestTag;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.Clock;

/**
 * 自行校对时间
 *
 */

public class ClockImpl implements Clock {
    /**
     * Server millis at the last sync; when this and uptimeAtSync are both -1, no usable sync
     * exists.
     */
    private long cachedServerTime = -1;
    private long uptimeAtSync = -1;
    private long timeoutMillis;
    private final Pattern digitsPattern = Pattern.compile("^\\d+");

    @Override
    public void init(Application application) {
        // 5 * 60 seconds is 300000 ms; until init runs the timeout is 0, so any call at least one
        // ms after a sync fetches again.
        timeoutMillis = TimeUnit.SECONDS.toMillis(5 * 60);
    }

    @Override
    public String getServerTime() {
        boolean firstSync;
        // The decision is made under the lock, but the fetch below runs outside it, so callers are
        // not blocked during the request and several may fetch at once.
        synchronized (this) {
            // 是否需要做时间同步
            boolean needStart;
            firstSync = cachedServerTime == -1 || uptimeAtSync == -1;
            if (!firstSync) {
                // 如果距离上次同步时间已到，需要再次同步
                if (SystemClock.uptimeMillis() - uptimeAtSync > timeoutMillis) {
                    needStart = true;
                } else {
                    needStart = false;
                }
            } else {
                // 本地并未提前同步到时间
                needStart = true;
            }
            if (needStart) {
                cachedServerTime = -1;
                uptimeAtSync = -1;
            }
            if (!needStart) {
                // Example: synced to 1000000 at uptime 50000 and read at uptime 80000, this gives
                // 1030000; uptime is unaffected by wall-clock changes.
                return String.valueOf(cachedServerTime + SystemClock.uptimeMillis() - uptimeAtSync);
            }
        }
        // 首次或者重新校对
        return fetchServerTime();
    }

    @Override
    public synchronized String peekServerTime() {
        if (cachedServerTime != -1 && uptimeAtSync != -1) {
            return String.valueOf(cachedServerTime + SystemClock.uptimeMillis() - uptimeAtSync);
        }
        return String.valueOf(System.currentTimeMillis());
    }

    @Override
    public void reset() {
        synchronized (this) {
                cachedServerTime = -1;
                uptimeAtSync = -1;
        }
    }

    private String fetchServerTime() {
        String ret;
        Http http = Router.services().get(Http.class);
        // Local wall-clock time is kept if Http is not registered or the request throws.
        ret = String.valueOf(System.currentTimeMillis());
        if (http != null) {
            try {
                Http.Resp resp = http.request(Server.getApiUrl(), "api/timestamp/get.htm?", null, RequestTag.timestamp());
                ret = resp.body;
            } catch (Exception e) {
                ret = String.valueOf(System.currentTimeMillis());
            }
        }
        // The body must be digits only: "1234" passes, while "1234\n", a JSON body or null fall
        // back to local time.
        if (!isNumeric(ret)) {
            ret = String.valueOf(System.currentTimeMillis());
        }
        synchronized (this) {
            cachedServerTime = Long.valueOf(ret);
            uptimeAtSync = SystemClock.uptimeMillis();
            ret = String.valueOf(cachedServerTime);
        }
        return ret;

    }

    private boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return digitsPattern.matcher(str).matches();
    }
}
