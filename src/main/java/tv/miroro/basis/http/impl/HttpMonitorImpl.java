/*
 * Decides which finished requests to report and posts a summary of each one on a task handed to
 * DefaultTaskExecutor. report acts only for the "rc" server preset and skips tag type 5. It builds
 * a flag value: 1 for a request over three seconds, 2 for an error, 4 for a non-200 code.
 * ReportTask takes the target IP from the response, or looks it up through Dns. It then posts the
 * URL, IP, code, cost and flags through the Http component.
 */
package tv.miroro.basis.http.impl;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import tv.miroro.basis.http.Http;
import tv.miroro.basis.http.HttpMonitor;
import tv.miroro.basis.http.Server;
import tv.miroro.basis.http.model.RequestTag;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.Dns;
import tv.miroro.internal.core.concurrent.DefaultTaskExecutor;

public class HttpMonitorImpl implements HttpMonitor {

    @Override
    public void report(Http.Resp resp, RequestTag rt) {
        // VCHUSHOU, DEV, TEST219 and CUSTOM have other types, so requests made against them never
        // report.
        if (!"rc".equals(Server.getType())) {
            return;
        }
        if (5 == rt.type) {
            // 此类请求不上报
            return;
        }
        int type = 0;
        long elapse = resp.endTime - resp.startTime;
        if (elapse > 3000L) {
            type |= 1;
        }
        // The error check comes first, so a failed request never gets bit 4. Examples: a 4500 ms
        // 503 gives 1|4 = 5; a 4500 ms 200 gives 1; a fast 200 sends nothing.
        if (resp.error != null) {
            type |= 2;
            submit(resp, type);
        } else if (resp.httpCode != 200) {
            type |= 4;
            submit(resp, type);
        } else if (type != 0) {
            submit(resp, type);
        }
    }

    /**
     * Hands the work to DefaultTaskExecutor; the task does a DNS lookup and a blocking post.
     */
    private void submit(Http.Resp resp, int type) {
        DefaultTaskExecutor.getInstance().execute(new ReportTask(resp, type));
    }

    @Override
    public void init(Application application) {
    }

    private static class ReportTask implements Runnable {
        private int type;
        private Http.Resp resp;

        ReportTask(Http.Resp resp, int type) {
            this.resp = resp;
            this.type = type;
        }

        @Override
        public void run() {
            // A host is needed only when the response carries no IP and a DNS lookup must run.
            String host = extractHost(resp.url);
            String ip = resp.ip;
            if (TextUtils.isEmpty(ip)) {
                ip = resolveIp(host);
            } else {
                Router.logger().debug(null, "dns from okhttp response, host :" + host + ", ip:" + ip);
            }
            final Map<String, Object> parameterPairs = new HashMap<>();
            // requestUrl is resp.url followed directly by resp.path.
            parameterPairs.put("requestUrl", resp.url + resp.path);
            parameterPairs.put("targetIp", ip);
            parameterPairs.put("httpCode", resp.httpCode);
            long cost = resp.endTime - resp.startTime;
            parameterPairs.put("costTime", cost);
            parameterPairs.put("type", type);
            Http http = Router.services().get(Http.class);
            Router.logger().info(null, "http monitor report, ,requestUrl :" + resp.url + resp.path + ",targetIp:" + ip + ",httpCode:" + resp.httpCode + ",costTime:" + cost + ",type:" + type);
            if (http == null) {
                return;
            }
            try {
                // Posted to getIpUrl with the monitor tag; a failure is only logged and never
                // retried.
                http.post(Server.getIpUrl(), "api/monitor/feedback.htm?", parameterPairs, RequestTag.monitor());
            } catch (Exception e) {
                Router.logger().error(null, "Monitor report task failed", e);
            }
        }

        private static String resolveIp(String host) {
            String ip = "";
            Dns dns = null;
            dns = Router.services().get(Dns.class);
            if (dns == null) {
                return "0.0.0.0";
            }
            long start = SystemClock.uptimeMillis();
            String[] ips = dns.resolve(host);
            if (ips != null && ips.length > 0) {
                StringBuilder sb = new StringBuilder();
                int i = 0;
                for (String s : ips) {
                    if (!TextUtils.isEmpty(s)) {
                        // The counter counts only appended entries, so a comma appears only
                        // between real addresses.
                        if (i > 0) {
                            sb.append(",");
                        }
                        i++;
                        sb.append(s);
                    }
                }
                ip = sb.toString();
            }
            if (TextUtils.isEmpty(ip)) {
                ip = "0.0.0.0";
            }
            long cost = SystemClock.uptimeMillis() - start;
            Router.logger().debug(null, "dns from dnsimpl, host :" + host + ", ip:" + ip + ", took " + cost + " ms");
            return ip;
        }

        private String extractHost(String url) {
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            url = url.replace("https://", "")
                    .replace("http://", "");
            int i = url.indexOf("/");
            // With i of 0, meaning a leading slash, or -1, meaning no slash, the whole remaining
            // string is returned.
            if (i > 0) {
                return url.substring(0, i);
            }
            return url;
        }
    }
}
