package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in endpoints of the backend that tv.miroro.basis calls: the server clock that ClockImpl
 * syncs from, the request monitor that HttpMonitorImpl reports to, and plain file hosting for
 * Http.download.
 * <ul>
 * <li>GET api/timestamp/get.htm: the server's time in ms, digits only. The server's clock is
 * this machine's plus {@link #setClockSkew}.</li>
 * <li>POST api/monitor/feedback.htm: keeps the posted report (requestUrl, targetIp, httpCode,
 * costTime, type); GET api/monitor/list.htm lists the kept reports whose fields equal every given
 * parameter, as data.items, oldest first.</li>
 * <li>POST or PUT files/NAME keeps the body as file NAME; GET files/NAME sends it back with its
 * length; GET files/ lists the names.</li>
 * </ul>
 */
public final class BasisEndpoints implements ApiServer.Endpoints {

    private volatile long clockSkew;
    private final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /**
     * How far the server's clock is ahead of this machine's, in ms.
     */
    public void setClockSkew(long millis) {
        clockSkew = millis;
    }

    /**
     * Keeps content as file name, as a POST to files/name does.
     */
    public void putFile(String name, byte[] content) {
        files.put(name, content);
    }

    @Override
    public void install(ApiServer server) {
        server.route("/api/timestamp/get.htm", call ->
                ApiServer.Reply.text(200, String.valueOf(System.currentTimeMillis() + clockSkew)));
        server.route("/api/monitor/feedback.htm", call -> {
            if (!"POST".equals(call.method)) {
                return ApiServer.Reply.envelope(405, "POST only", null);
            }
            reports.add(new LinkedHashMap<>(call.params));
            return ApiServer.Reply.envelope(0, "", "{\"count\":" + reports.size() + "}");
        });
        server.route("/api/monitor/list.htm", call -> {
            StringBuilder items = new StringBuilder("[");
            for (Map<String, String> report : reports) {
                if (report.entrySet().containsAll(call.params.entrySet())) {
                    items.append(items.length() > 1 ? "," : "").append(toJson(report));
                }
            }
            return ApiServer.Reply.envelope(0, "", "{\"items\":" + items.append(']') + "}");
        });
        server.route("/files/", call -> {
            String name = call.path.substring("/files/".length());
            if (name.isEmpty()) {
                List<String> names = new ArrayList<>(files.keySet());
                StringBuilder json = new StringBuilder("[");
                for (String n : names) {
                    json.append(json.length() > 1 ? "," : "").append(ApiServer.quote(n));
                }
                return ApiServer.Reply.envelope(0, "", json.append(']').toString());
            }
            if ("POST".equals(call.method) || "PUT".equals(call.method)) {
                files.put(name, call.body);
                return ApiServer.Reply.envelope(0, "", "{\"size\":" + call.body.length + "}");
            }
            byte[] content = files.get(name);
            if (content == null) {
                return ApiServer.Reply.text(404, "no file: " + name);
            }
            return new ApiServer.Reply(200, "application/octet-stream", content);
        });
    }

    private static String toJson(Map<String, String> map) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            json.append(json.length() > 1 ? "," : "")
                    .append(ApiServer.quote(entry.getKey())).append(':').append(ApiServer.quote(entry.getValue()));
        }
        return json.append('}').toString();
    }
}
