package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in endpoints of the backend's update file hosting, which tv.miroro.hera downloads new
 * versions from (UpdateResponse.filePath).
 * <ul>
 * <li>POST or PUT update/NAME keeps the body as package NAME.</li>
 * <li>GET update/NAME sends the package back with its length, or 404 when there is none.</li>
 * </ul>
 */
public final class UpdateEndpoints implements ApiServer.Endpoints {

    private static final String PREFIX = "/update/";

    private final Map<String, byte[]> packages = new ConcurrentHashMap<>();

    /**
     * Keeps content as package name, as a POST to update/name does.
     */
    public void publish(String name, byte[] content) {
        packages.put(name, content);
    }

    @Override
    public void install(ApiServer server) {
        server.route(PREFIX, call -> {
            String name = call.path.substring(PREFIX.length());
            if ("POST".equals(call.method) || "PUT".equals(call.method)) {
                packages.put(name, call.body);
                return ApiServer.Reply.envelope(0, "", "{\"size\":" + call.body.length + "}");
            }
            byte[] content = packages.get(name);
            return content == null
                    ? ApiServer.Reply.text(404, "no package: " + name)
                    : new ApiServer.Reply(200, "application/vnd.android.package-archive", content);
        });
    }
}
