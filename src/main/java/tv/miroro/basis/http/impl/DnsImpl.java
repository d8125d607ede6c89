/*
 * Resolves a host name to address strings. It tries the system resolver first. When that yields
 * nothing, it falls back to a DnsManager that is built lazily and queries two resolvers.
 */
package tv.miroro.basis.http.impl;

import android.app.Application;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import tv.miroro.basis.router.facade.component.Dns;

/**
 * dns 解析实现类
 *
 */

public class DnsImpl implements Dns {
    private DnsManager manager;
    @Nullable
    @Override
    public String[] resolve(String host) {
        // An empty or null host returns null without any lookup.
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        String[] ips = null;
        try {
            // An UnknownHostException leaves ips null, so the fallback path below runs.
            List<InetAddress> addrList = okhttp3.Dns.SYSTEM.lookup(host);
            if (addrList != null && addrList.size() > 0) {
                ips = new String[addrList.size()];
                for (int i = 0; i < addrList.size(); i++) {
                    String hostAddr = addrList.get(i).getHostAddress();
                    ips[i] = hostAddr;
                }
            }
        } catch (UnknownHostException e) {
        }
        if (ips != null) {
            return ips;
        }
        // Built under the instance lock the first time the fallback is needed, then reused on
        // later calls.
        if (manager == null) {
            synchronized (this) {
                if (manager == null) {
                    IResolver android = AndroidDnsServer.defaultResolver();
                    IResolver router = null;
                    try {
                        router = new Resolver(InetAddress.getByName("119.29.29.29"));
                    } catch (IOException ignored) {
                    }
                    // The resolvers are passed in order: the platform default, then one at a fixed
                    // address.
                    manager = new DnsManager(NetworkInfo.normal, new IResolver[]{android, router});
                }
            }
        }
        try {
            // An IOException leaves ips null, so callers get null when both paths fail.
            ips = manager.query(host);
        } catch (IOException ignored) {
        }
        return ips;
    }

    @Override
    public void init(Application application) {
    }
}
