package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the backend's file upload that the Upload component (tv.miroro.basis UploadImpl)
 * posts to, and for the file server the uploaded urls point at.
 * <ul>
 * <li>POST api/upload/file.htm?type=T&amp;fileName=N, the file as the body: an empty body is refused
 * (code 1); else the file is kept as "T-k-N" (k counting up) and data is {url} under uploads/.</li>
 * <li>GET uploads/NAME sends a kept file back.</li>
 * </ul>
 */
public final class UploadEndpoints implements ApiServer.Endpoints {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> types = new CopyOnWriteArrayList<>();

    /**
     * The type of each upload taken, in order.
     */
    public List<String> types() {
        return types;
    }

    @Override
    public void install(ApiServer server) {
        String base = server.baseUrl();
        server.route("/api/upload/file.htm", call -> {
            if (call.body.length == 0) {
                return ApiServer.Reply.envelope(1, "empty file", null);
            }
            String name = call.param("type") + "-" + (types.size() + 1) + "-" + call.param("fileName");
            files.put(name, call.body);
            types.add(call.param("type"));
            return ApiServer.Reply.envelope(0, "", "{\"url\":\"" + base + "uploads/" + name + "\"}");
        });
        server.route("/uploads/", call -> {
            byte[] file = files.get(call.path.substring("/uploads/".length()));
            return file == null ? ApiServer.Reply.text(404, "no file")
                    : new ApiServer.Reply(200, "application/octet-stream", file);
        });
    }
}
