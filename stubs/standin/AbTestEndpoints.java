package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in endpoints of the A/B test server that com.miroro.kasabtest reaches through nike's
 * bridge (Server.abTest()).
 * <ul>
 * <li>GET or POST api/get (gmodule, isNew): hands out the module's version, A or B in turn for
 * each module first seen, the same one afterwards, as data {context, gmodule, gversion};
 * code 1 without gmodule.</li>
 * <li>POST api/feedback (gmodule, gversion, routes = JSON array): keeps each route of a module it
 * handed out and answers code 0; code 1 for an unknown module or routes that are no JSON array.</li>
 * </ul>
 * {@link #gets()} and {@link #routes()} list what was asked and kept, oldest first.
 */
public final class AbTestEndpoints implements ApiServer.Endpoints {

    private final Map<String, String> versions = new ConcurrentHashMap<>();
    private final List<String> gets = new CopyOnWriteArrayList<>();
    private final List<String> routes = new CopyOnWriteArrayList<>();

    /** Each api/get as "gmodule isNew". */
    public List<String> gets() {
        return new ArrayList<>(gets);
    }

    /** Each kept route as "gmodule gversion route-json". */
    public List<String> routes() {
        return new ArrayList<>(routes);
    }

    @Override
    public void install(ApiServer server) {
        server.route("/api/get", call -> {
            String module = call.param("gmodule");
            gets.add(module + " " + call.param("isNew"));
            if (module == null || module.isEmpty()) {
                return ApiServer.Reply.envelope(1, "gmodule missing", null);
            }
            String version = versions.computeIfAbsent(module, m -> m + (versions.size() % 2 == 0 ? "A" : "B"));
            return ApiServer.Reply.envelope(0, "", "{\"context\":\"ab\",\"gmodule\":" + ApiServer.quote(module)
                    + ",\"gversion\":" + ApiServer.quote(version) + "}");
        });
        server.route("/api/feedback", call -> {
            String module = call.param("gmodule");
            if (module == null || !versions.containsKey(module)) {
                return ApiServer.Reply.envelope(1, "unknown gmodule", null);
            }
            try {
                JSONArray list = new JSONArray(String.valueOf(call.param("routes")));
                for (int i = 0; i < list.length(); i++) {
                    routes.add(module + " " + call.param("gversion") + " " + list.get(i));
                }
            } catch (JSONException e) {
                return ApiServer.Reply.envelope(1, "routes: " + e.getMessage(), null);
            }
            return ApiServer.Reply.envelope(0, "", "{\"count\":" + routes.size() + "}");
        });
    }
}
