package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in endpoints of the IM HTTP server that tv.miroro.im.client.http.HttpImExecutor posts to
 * (the base it takes from ImClientConfig.getToken()). Every call carries the caller's token; state
 * is kept in memory per user. Replies are the envelope {"code","message","data"}; an unknown token
 * gives code 401, an unknown uid code 404.
 * <ul>
 * <li>api/timestamp/get.htm: the server's time in ms, digits only.</li>
 * <li>api/chat/blacklist/list.htm: the caller's blacklist as [ImUser], in the order added;
 * add.htm / remove.htm take blackUid.</li>
 * <li>api/chat/config/list.htm: the caller's chat configs [{type,value}] (types 1, 2, 3, value "0"
 * until set); set-up.htm takes type and value.</li>
 * <li>api/friend/get-list.htm: the caller's friends as [ImUser] ({@link #addFriends}).</li>
 * <li>api/friend/chat/config/disturb/get-list.htm: the caller's do-not-disturb users as
 * {items,breakpoint,count}: pageSize items after the one whose uid is breakpoint (from the start
 * when none is given); breakpoint is the uid of the last item sent, count the whole list's size.
 * add.htm / remove.htm take uid.</li>
 * <li>api/user/get.htm: the user uid as ImUser; api/user/get-config.htm: {relation, settings},
 * relation 1 if uid is the caller's friend, settings 1 if uid is on the caller's do-not-disturb
 * list.</li>
 * <li>api/im/client/active/offline.htm: keeps imClientId in the offlineClients list.</li>
 * </ul>
 */
public final class ImHttpEndpoints implements ApiServer.Endpoints {

    private static final int[] CONFIG_TYPES = {1, 2, 3};

    private final String base;
    private final Map<String, Long> uidsByToken = new ConcurrentHashMap<>();
    private final Map<Long, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<Long, List<Long>> blacklists = new ConcurrentHashMap<>();
    private final Map<Long, List<Long>> disturbs = new ConcurrentHashMap<>();
    private final Map<Long, Set<Long>> friends = new ConcurrentHashMap<>();
    private final Map<Long, Map<Integer, String>> configs = new ConcurrentHashMap<>();
    private final List<String> offlineClients = new CopyOnWriteArrayList<>();

    /**
     * Endpoints under the path base ("/" for the server's root, or "/x/" when the IM HTTP base
     * ends in /x).
     */
    public ImHttpEndpoints(String base) {
        this.base = base;
    }

    /**
     * Registers a user; the token is the one its client sends.
     */
    public void addUser(String token, long uid, String nickname) {
        try {
            users.put(uid, new JSONObject().put("uid", uid).put("nickname", nickname)
                    .put("avatar", "").put("gender", "").put("signature", "").put("fansCount", 0)
                    .put("online", false).put("roomId", 0).put("professional", false));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        uidsByToken.put(token, uid);
    }

    /**
     * Makes the two users friends of each other.
     */
    public void addFriends(long uid, long otherUid) {
        set(friends, uid).add(otherUid);
        set(friends, otherUid).add(uid);
    }

    /**
     * The user's blacklist and do-not-disturb list, live.
     */
    public List<Long> blacklist(long uid) {
        return list(blacklists, uid);
    }

    public List<Long> disturbs(long uid) {
        return list(disturbs, uid);
    }

    @Override
    public void install(ApiServer server) {
        server.route(base + "api/timestamp/get.htm", call ->
                ApiServer.Reply.text(200, String.valueOf(System.currentTimeMillis())));
        server.route(base + "api/chat/blacklist/list.htm", call -> {
            Long uid = caller(call);
            return uid == null ? unknownToken() : ok(userArray(list(blacklists, uid)));
        });
        server.route(base + "api/chat/blacklist/add.htm", call -> addTo(blacklists, call, "blackUid"));
        server.route(base + "api/chat/blacklist/remove.htm", call -> removeFrom(blacklists, call, "blackUid"));
        server.route(base + "api/chat/config/list.htm", json(call -> {
            Long uid = caller(call);
            if (uid == null) {
                return unknownToken();
            }
            Map<Integer, String> mine = configs(uid);
            JSONArray array = new JSONArray();
            for (int type : CONFIG_TYPES) {
                array.put(new JSONObject().put("type", type).put("value", mine.get(type)));
            }
            return ok(array.toString());
        }));
        server.route(base + "api/chat/config/set-up.htm", call -> {
            Long uid = caller(call);
            if (uid == null) {
                return unknownToken();
            }
            int type = parseInt(call.param("type"));
            Map<Integer, String> mine = configs(uid);
            if (!mine.containsKey(type) || call.param("value") == null) {
                return ApiServer.Reply.envelope(400, "bad config: " + call.param("type"), null);
            }
            mine.put(type, call.param("value"));
            return ok(null);
        });
        server.route(base + "api/friend/get-list.htm", call -> {
            Long uid = caller(call);
            return uid == null ? unknownToken() : ok(userArray(new ArrayList<>(set(friends, uid))));
        });
        server.route(base + "api/friend/chat/config/disturb/get-list.htm", json(call -> {
            Long uid = caller(call);
            if (uid == null) {
                return unknownToken();
            }
            List<Long> all = new ArrayList<>(list(disturbs, uid));
            String breakpoint = call.param("breakpoint");
            int from = breakpoint == null || breakpoint.isEmpty() ? 0 : all.indexOf(parseLong(breakpoint)) + 1;
            int pageSize = call.param("pageSize") == null ? 20 : parseInt(call.param("pageSize"));
            List<Long> page = all.subList(from, Math.max(from, Math.min(all.size(), from + pageSize)));
            String next = page.isEmpty() ? (breakpoint == null ? "" : breakpoint)
                    : String.valueOf(page.get(page.size() - 1));
            return ok(new JSONObject().put("items", new JSONArray(userArray(page)))
                    .put("breakpoint", next).put("count", all.size()).toString());
        }));
        server.route(base + "api/friend/chat/config/disturb/add.htm", call -> addTo(disturbs, call, "uid"));
        server.route(base + "api/friend/chat/config/disturb/remove.htm", call -> removeFrom(disturbs, call, "uid"));
        server.route(base + "api/user/get.htm", call -> {
            if (caller(call) == null) {
                return unknownToken();
            }
            JSONObject user = users.get(parseLong(call.param("uid")));
            return user == null ? unknownUser(call.param("uid")) : ok(user.toString());
        });
        server.route(base + "api/user/get-config.htm", json(call -> {
            Long uid = caller(call);
            if (uid == null) {
                return unknownToken();
            }
            long other = parseLong(call.param("uid"));
            if (!users.containsKey(other)) {
                return unknownUser(call.param("uid"));
            }
            return ok(new JSONObject()
                    .put("relation", set(friends, uid).contains(other) ? 1 : 0)
                    .put("settings", list(disturbs, uid).contains(other) ? 1 : 0).toString());
        }));
        server.route(base + "api/im/client/active/offline.htm", call -> {
            if (caller(call) == null) {
                return unknownToken();
            }
            offlineClients.add(call.param("imClientId"));
            return ok(null);
        });
    }

    /**
     * A handler that builds org.json values.
     */
    private interface JsonHandler {
        ApiServer.Reply handle(ApiServer.Call call) throws JSONException;
    }

    private static ApiServer.Handler json(JsonHandler handler) {
        return call -> {
            try {
                return handler.handle(call);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    private ApiServer.Reply addTo(Map<Long, List<Long>> lists, ApiServer.Call call, String key) {
        Long uid = caller(call);
        if (uid == null) {
            return unknownToken();
        }
        long other = parseLong(call.param(key));
        if (!users.containsKey(other)) {
            return unknownUser(call.param(key));
        }
        List<Long> mine = list(lists, uid);
        if (!mine.contains(other)) {
            mine.add(other);
        }
        return ok(null);
    }

    private ApiServer.Reply removeFrom(Map<Long, List<Long>> lists, ApiServer.Call call, String key) {
        Long uid = caller(call);
        if (uid == null) {
            return unknownToken();
        }
        list(lists, uid).remove(Long.valueOf(parseLong(call.param(key))));
        return ok(null);
    }

    private Long caller(ApiServer.Call call) {
        String token = call.param("token");
        return token == null ? null : uidsByToken.get(token);
    }

    private String userArray(List<Long> uids) {
        JSONArray array = new JSONArray();
        for (Long uid : uids) {
            JSONObject user = users.get(uid);
            if (user != null) {
                array.put(user);
            }
        }
        return array.toString();
    }

    public Map<Integer, String> configs(long uid) {
        return configs.computeIfAbsent(uid, k -> {
            Map<Integer, String> defaults = new ConcurrentHashMap<>();
            for (int type : CONFIG_TYPES) {
                defaults.put(type, "0");
            }
            return defaults;
        });
    }

    private static List<Long> list(Map<Long, List<Long>> lists, long uid) {
        return lists.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
    }

    private static Set<Long> set(Map<Long, Set<Long>> sets, long uid) {
        return sets.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static ApiServer.Reply ok(String data) {
        return ApiServer.Reply.envelope(0, "", data);
    }

    private static ApiServer.Reply unknownToken() {
        return ApiServer.Reply.envelope(401, "invalid token", null);
    }

    private static ApiServer.Reply unknownUser(String uid) {
        return ApiServer.Reply.envelope(404, "no such user: " + uid, null);
    }
}
