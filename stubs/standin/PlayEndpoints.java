package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Stand-in for the game-mate (play) backend: game-mates for the home page, orders, the user's
 * listings and the play system messages, all kept in memory.
 * <ul>
 * <li>GET api/gamemate/index.htm: sort options, filters (one per game), recommended games, the
 * posters, the star wall and the first page of game-mates; nav-list.htm pages them (breakpoint is
 * the offset), filtered by gameId and sorted by order ("price" cheapest first).</li>
 * <li>order/create.htm (the posted count, price and start time, the game from the game-mate; ten
 * minutes to accept it), list.htm (type 1 bought, 2 sold), get.htm, and the actions receive (0 to
 * 1), reject (0 to -2), cancel (0 or 1 to -1), apply-start-now (1, recorded; forbidApplyTime counts
 * down the ten minutes after it), agree-start-now (1 to 2, remainFinishTime from the order's count
 * and unit), finish (2 to 3): any other state answers code 5201; evaluation/add.htm keeps a
 * rating, and evaluation/list.htm lists a game-mate's ratings; remix-info.htm.</li>
 * <li>info/list.htm, set-price.htm (within lowPrice..highPrice, else code 1), show.htm, delete.htm,
 * apply.htm (adds or edits a listing), edit-info.htm (the listing's game, area, rank and images as
 * apply.htm stored them), game-list.htm, get.htm.</li>
 * <li>system-message/list.htm (what it serves counts as read) and get-unread-count.htm,
 * user/banlist.htm, banlist/add.htm and banlist/release.htm, api/subscriber/*,
 * api/user/rank/get.htm.</li>
 * </ul>
 */
public final class PlayEndpoints implements ApiServer.Endpoints {

    private static final int ALREADY_HANDLED = 5201;
    private static final long ACCEPT_WAIT = 600000;
    private static final long START_NOW_WAIT = 600000;

    private final List<JSONObject> gamemates = new CopyOnWriteArrayList<>();
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    public final List<JSONObject> listings = new CopyOnWriteArrayList<>();
    private final List<JSONObject> systemMessages = new CopyOnWriteArrayList<>();
    private volatile int systemMessagesRead;
    public final List<JSONObject> posters = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<String> banned = new CopyOnWriteArrayList<>();
    private final List<String> subscribed = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> applications = new CopyOnWriteArrayList<>();
    private final JSONArray games = new JSONArray();
    public volatile String point = "0";
    public volatile String noblePoint = "0";
    public volatile int nobleState = -1;
    private int nextId = 1;

    private static JSONObject json(Object... pairs) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public void addGame(String id, String name, String... areas) {
        JSONArray gameAreas = new JSONArray();
        for (String area : areas) {
            gameAreas.put(json("id", id + "-" + area, "gameId", id, "name", area));
        }
        games.put(json("id", id, "icon", "", "name", name, "gameAreas", gameAreas, "gameRanks", new JSONArray()));
    }

    public JSONObject addGamemate(String name, String gameId, String gameName, int price) {
        JSONObject mate = json("type", "20", "targetKey", newId(), "name", name, "cover", "", "gameId", gameId,
                "price", price, "unit", "h", "meta", json("online", true, "gameName", gameName, "gender", "female",
                        "price", String.valueOf(price), "leftStr", "", "rightStr", ""));
        gamemates.add(mate);
        return mate;
    }

    /**
     * An order in state; role 1 the user bought it, 2 the user sells it (type 1 and 2 in lists).
     */
    public JSONObject addOrder(int state, int role, String gameName, long remainMs) {
        String id = newId();
        JSONObject order = json("orderId", id, "state", state, "role", role, "gameName", gameName,
                "gameAreaName", "", "gameRankName", "", "price", "20000", "unitPrice", "10000", "count", "2",
                "unit", "h", "startTime", String.valueOf(System.currentTimeMillis()),
                "remainTimestamp", String.valueOf(remainMs), "evaluationState", -1,
                "player", json("uid", "201", "nickname", "player"), "gamemate", json("uid", "202", "nickname", "mate"),
                "meta", json("orderInfo", new JSONArray().put(json("name", "Game", "value", gameName)),
                        "remainCancelTime", remainMs, "remainFinishTime", 0, "forbidApplyTime", 0));
        orders.put(id, order);
        return order;
    }

    public JSONObject addListing(String slogan, String price, int show, long low, long high) {
        JSONObject listing = json("gamemateId", newId(), "slogan", slogan, "image", "", "price", price,
                "unit", "h", "show", show, "lowPrice", low, "highPrice", high);
        listings.add(listing);
        return listing;
    }

    public void addSystemMessage(int type, String content, String targetKey) {
        systemMessages.add(json("createdTime", System.currentTimeMillis(), "content", content, "type", type,
                "targetKey", targetKey));
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static ApiServer.Reply ok(Object data) {
        return ApiServer.Reply.envelope(0, "", data == null ? null : data instanceof String
                ? ApiServer.quote((String) data) : data.toString());
    }

    private static ApiServer.Reply fail(int code, String message) {
        return ApiServer.Reply.envelope(code, message, null);
    }

    /**
     * A page of items from the offset in breakpoint; the next breakpoint is "" after the last.
     */
    private static JSONObject page(List<JSONObject> items, ApiServer.Call call) {
        int from = parse(call.param("breakpoint"), 0);
        int size = parse(call.param("pageSize"), 20);
        JSONArray out = new JSONArray();
        for (int i = from; i < Math.min(items.size(), from + size); i++) {
            out.put(items.get(i));
        }
        int next = from + out.length();
        return json("count", items.size(), "items", out, "breakpoint", next < items.size() ? String.valueOf(next) : "");
    }

    private static int parse(String s, int dflt) {
        try {
            return s == null || s.isEmpty() ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private List<JSONObject> navItems(ApiServer.Call call) {
        String gameId = call.param("gameId");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject mate : gamemates) {
            if (gameId == null || gameId.isEmpty() || gameId.equals(mate.optString("gameId"))) {
                out.add(mate);
            }
        }
        if ("price".equals(call.param("order"))) {
            out.sort((a, b) -> Integer.compare(a.optInt("price"), b.optInt("price")));
        }
        return out;
    }

    private JSONObject findGamemate(String id) {
        for (JSONObject mate : gamemates) {
            if (mate.optString("targetKey").equals(id)) {
                return mate;
            }
        }
        return null;
    }

    private static JSONObject user(JSONObject mate) {
        return json("uid", "3" + mate.optString("targetKey"), "nickname", mate.optString("name"));
    }

    /**
     * The orders that pass test, oldest first.
     */
    private List<JSONObject> ordersWhere(Predicate<JSONObject> test) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : orders.values()) {
            if (test.test(o)) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparingInt(o -> parse(o.optString("orderId"), 0)));
        return list;
    }

    /**
     * The game with id, with only the area and rank of those ids.
     */
    private JSONObject game(String id, String areaId, String rankId) {
        for (int i = 0; i < games.length(); i++) {
            JSONObject g = games.optJSONObject(i);
            if (g.optString("id").equals(id)) {
                return json("id", id, "icon", g.optString("icon"), "name", g.optString("name"),
                        "gameAreas", only(g.optJSONArray("gameAreas"), areaId), "gameRanks", only(g.optJSONArray("gameRanks"), rankId));
            }
        }
        return null;
    }

    private static JSONArray only(JSONArray items, String id) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (items.optJSONObject(i).optString("id").equals(id)) {
                out.put(items.optJSONObject(i));
            }
        }
        return out;
    }

    private JSONObject findListing(String id) {
        for (JSONObject l : listings) {
            if (l.optString("gamemateId").equals(id)) {
                return l;
            }
        }
        return null;
    }

    /**
     * How long an order runs: count times its unit, "m" or "min" a minute, anything else ("h") an hour.
     */
    private static long duration(JSONObject order) {
        String unit = order.optString("unit");
        long unitMs = "m".equals(unit) || "min".equals(unit) ? 60000L : 3600000L;
        return parse(order.optString("count"), 1) * unitMs;
    }

    private static boolean succeeded(ApiServer.Reply reply) {
        return reply.status == 200 && new String(reply.body).contains("\"code\":0");
    }

    /**
     * Moves an order from one of the states in from to state to; 5201 when it is in none of them.
     */
    private ApiServer.Reply move(ApiServer.Call call, int to, int... from) {
        JSONObject order = orders.get(String.valueOf(call.param("orderId")));
        if (order == null) {
            return fail(404, "no such order");
        }
        synchronized (order) {
            int state = order.optInt("state");
            for (int f : from) {
                if (f == state) {
                    put(order, "state", to);
                    return ok(String.valueOf(to));
                }
            }
        }
        return fail(ALREADY_HANDLED, "The order has already been handled");
    }

    @Override
    public void install(ApiServer server) {
        String gm = "/api/gamemate/";
        server.route(gm + "index.htm", call -> {
            JSONArray filterItems = new JSONArray();
            JSONArray recommend = new JSONArray();
            for (int i = 0; i < games.length(); i++) {
                JSONObject g = games.optJSONObject(i);
                filterItems.put(json("name", g.optString("name"), "targetKey", g.optString("id")));
                recommend.put(json("name", g.optString("name"), "targetKey", g.optString("id")));
            }
            JSONArray stars = new JSONArray();
            for (int i = 0; i < Math.min(4, gamemates.size()); i++) {
                stars.put(gamemates.get(i));
            }
            JSONObject first = page(navItems(call), call);
            return ok(json("recommendGameList", recommend,
                    "orderList", new JSONArray().put(json("name", "Default", "targetKey", "default"))
                            .put(json("name", "Price", "targetKey", "price")),
                    "filterList", new JSONArray().put(json("name", "Game", "targetKey", "gameId", "items", filterItems)),
                    "poster", new JSONArray(posters),
                    "starWall", stars, "navItemList", first.opt("items"), "breakpoint", first.opt("breakpoint")));
        });
        server.route(gm + "nav-list.htm", call -> ok(page(navItems(call), call)));
        server.route(gm + "order/list.htm", call -> {
            int type = parse(call.param("type"), 0);
            return ok(page(ordersWhere(o -> o.optInt("role") == type), call));
        });
        server.route(gm + "order/get.htm", call -> {
            JSONObject order = orders.get(String.valueOf(call.param("orderId")));
            if (order == null) {
                return fail(404, "no such order");
            }
            if (order.has("startNowAskedTime")) {
                put(order.optJSONObject("meta"), "forbidApplyTime",
                        Math.max(0, order.optLong("startNowAskedTime") + START_NOW_WAIT - System.currentTimeMillis()));
            }
            return ok(order);
        });
        server.route(gm + "order/receive.htm", call -> move(call, 1, 0));
        server.route(gm + "order/reject.htm", call -> move(call, -2, 0));
        server.route(gm + "order/cancel.htm", call -> move(call, -1, 0, 1));
        server.route(gm + "order/finish.htm", call -> move(call, 3, 2));
        server.route(gm + "order/apply-start-now.htm", call -> {
            ApiServer.Reply reply = move(call, 1, 1);
            if (succeeded(reply)) {
                put(orders.get(call.param("orderId")), "startNowAskedTime", System.currentTimeMillis());
            }
            return reply;
        });
        server.route(gm + "order/agree-start-now.htm", call -> {
            ApiServer.Reply reply = move(call, 2, 1);
            if (!succeeded(reply)) {
                return reply;
            }
            JSONObject order = orders.get(String.valueOf(call.param("orderId")));
            long remainFinishTime = duration(order);
            JSONObject meta = order.optJSONObject("meta");
            if (meta != null) {
                put(meta, "remainFinishTime", remainFinishTime);
            }
            return ok(json("state", 2, "remainFinishTime", remainFinishTime));
        });
        server.route(gm + "order/evaluation/add.htm", call -> {
            JSONObject order = orders.get(String.valueOf(call.param("orderId")));
            String content = call.param("content");
            int star = parse(call.param("star"), 0);
            if (order == null || content == null || content.isEmpty() || content.length() > 100 || star < 1) {
                return fail(1, "invalid evaluation");
            }
            JSONObject evaluation = json("state", parse(call.param("state"), 0), "star", star, "content", content);
            put(order, "evaluation", evaluation);
            put(order, "evaluationState", 0);
            return ok(evaluation);
        });
        server.route(gm + "evaluation/list.htm", call -> {
            List<JSONObject> evaluations = new ArrayList<>();
            for (JSONObject o : ordersWhere(e -> e.has("evaluation") && e.optString("gamemateId").equals(call.param("gamemateId")))) {
                evaluations.add(o.optJSONObject("evaluation"));
            }
            return ok(page(evaluations, call));
        });
        server.route(gm + "order/remix-info.htm", call -> {
            JSONObject order = orders.get(String.valueOf(call.param("orderId")));
            if (order != null) {
                return ok(json("type", 2, "targetKey", order.optString("orderId"), "cover", "", "name", order.optString("gameName"),
                        "meta", json("leftStr", order.optString("gameAreaName"), "rightStr", order.optString("gameRankName"),
                                "orderState", order.optInt("state"))));
            }
            JSONObject mate = findGamemate(call.param("gamemateId"));
            if (mate == null) {
                return fail(404, "no such order or game-mate");
            }
            JSONObject meta = mate.optJSONObject("meta");
            return ok(json("type", 1, "targetKey", mate.optString("targetKey"), "cover", mate.optString("cover"), "name",
                    mate.optString("name"), "meta", json("leftStr", meta.optString("leftStr"), "rightStr", meta.optString("rightStr"))));
        });
        server.route(gm + "order/create.htm", call -> {
            JSONObject mate = findGamemate(call.param("gamemateId"));
            int count = parse(call.param("count"), 0);
            int unitPrice = parse(call.param("price"), -1);
            long start;
            try {
                start = Long.parseLong(String.valueOf(call.param("startTime")));
            } catch (NumberFormatException e) {
                return fail(1, "invalid startTime");
            }
            if (mate == null || count < 1 || unitPrice < 0) {
                return fail(1, "invalid order");
            }
            String gameName = mate.optJSONObject("meta").optString("gameName");
            JSONObject order = addOrder(0, 1, gameName, ACCEPT_WAIT);
            String price = String.valueOf((long) unitPrice * count);
            order.remove("player");
            put(order, "gamemate", user(mate));
            put(order, "gamemateId", mate.optString("targetKey"));
            put(order, "unitPrice", String.valueOf(unitPrice));
            put(order, "count", String.valueOf(count));
            put(order, "price", price);
            put(order, "unit", mate.optString("unit"));
            put(order, "startTime", String.valueOf(start));
            put(order, "memo", call.param("memo"));
            put(order.optJSONObject("meta"), "orderInfo", new JSONArray().put(json("name", "Game", "value", gameName))
                    .put(json("name", "Price", "value", price)).put(json("name", "Count", "value", String.valueOf(count)))
                    .put(json("name", "Start", "value", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(start)))));
            return ok(order.optString("orderId"));
        });
        server.route(gm + "info/list.htm", call -> ok(page(listings, call)));
        server.route(gm + "info/set-price.htm", call -> {
            JSONObject l = findListing(String.valueOf(call.param("gamemateId")));
            long price = parse(call.param("price"), -1);
            if (l == null) {
                return fail(404, "no such listing");
            }
            if (price < l.optLong("lowPrice") || price > l.optLong("highPrice")) {
                return fail(1, "price out of range");
            }
            put(l, "price", String.valueOf(price));
            put(l, "unit", call.param("unit"));
            return ok(null);
        });
        server.route(gm + "info/show.htm", call -> {
            JSONObject l = findListing(String.valueOf(call.param("gamemateId")));
            if (l == null) {
                return fail(404, "no such listing");
            }
            put(l, "show", parse(call.param("show"), 0));
            return ok(null);
        });
        server.route(gm + "info/delete.htm", call -> {
            JSONObject l = findListing(String.valueOf(call.param("gamemateId")));
            return l != null && listings.remove(l) ? ok(null) : fail(404, "no such listing");
        });
        server.route(gm + "info/game-list.htm", call -> ok(games));
        server.route(gm + "info/edit-info.htm", call -> {
            JSONObject l = findListing(String.valueOf(call.param("gamemateId")));
            if (l == null) {
                return fail(404, "no such listing");
            }
            JSONArray images = new JSONArray();
            for (String url : l.optString("images").split(",")) {
                if (!url.isEmpty()) {
                    images.put(json("fullUrl", url, "url", url, "fromLocal", false));
                }
            }
            return ok(json("gamemateId", l.optString("gamemateId"), "slogan", l.optString("slogan"), "images", images,
                    "voiceKey", l.optString("voice"), "voiceUrl", l.optString("voice"), "voiceLength", l.optInt("voiceLength"),
                    "game", game(l.optString("gameId"), l.optString("areaId"), l.optString("rankId"))));
        });
        server.route(gm + "info/apply.htm", call -> {
            for (String key : new String[]{"gameId", "images", "voice", "slogan"}) {
                String value = call.param(key);
                if (value == null || value.isEmpty()) {
                    return fail(1, key + " missing");
                }
            }
            applications.add(new ConcurrentHashMap<>(call.params));
            String id = call.param("gamemateId");
            JSONObject l = id == null ? addListing(call.param("slogan"), "", -1, 1000, 100000) : findListing(id);
            if (l == null) {
                return fail(404, "no such listing");
            }
            for (String key : new String[]{"gameId", "areaId", "rankId", "images", "voice", "slogan"}) {
                put(l, key, call.param(key));
            }
            put(l, "image", call.param("images").split(",")[0]);
            put(l, "voiceLength", parse(call.param("voiceLength"), 0));
            return ok(null);
        });
        server.route(gm + "info/get.htm", call -> {
            JSONObject mate = findGamemate(call.param("gamemateId"));
            return mate == null ? fail(404, "no such game-mate") : ok(json("id", mate.optString("targetKey"), "gamemate", user(mate),
                    "gameName", mate.optJSONObject("meta").optString("gameName"), "price", String.valueOf(mate.optInt("price")),
                    "unit", mate.optString("unit"), "slogan", mate.optString("slogan"), "voice", mate.optString("voice")));
        });
        server.route(gm + "system-message/list.htm", call -> {
            JSONObject page = page(systemMessages, call);
            int seen = parse(call.param("breakpoint"), 0) + page.optJSONArray("items").length();
            synchronized (systemMessages) {
                systemMessagesRead = Math.max(systemMessagesRead, seen);
            }
            return ok(page);
        });
        server.route(gm + "system-message/get-unread-count.htm", call -> ok(systemMessages.size() - systemMessagesRead));
        server.route(gm + "user/banlist.htm", call -> {
            List<JSONObject> users = new ArrayList<>();
            for (String uid : banned) {
                users.add(json("uid", uid));
            }
            return ok(page(users, call));
        });
        server.route(gm + "user/banlist/add.htm", call -> {
            banned.addIfAbsent(String.valueOf(call.param("banUid")));
            return ok(null);
        });
        server.route(gm + "user/banlist/release.htm", call ->
                banned.remove(String.valueOf(call.param("banUid"))) ? ok(null) : fail(404, "not on the ban list"));
        server.route("/api/subscriber/is-subscribed.htm", call -> ok(subscribed.contains(call.param("uid"))));
        server.route("/api/subscriber/subscribe.htm", call -> {
            subscribed.add(String.valueOf(call.param("uid")));
            return ok(null);
        });
        server.route("/api/subscriber/unsubscribe.htm", call -> {
            subscribed.remove(String.valueOf(call.param("uid")));
            return ok(null);
        });
        server.route("/api/user/rank/get.htm", call -> ok(json("rank",
                json("point", point, "noblePoint", noblePoint, "nobleState", nobleState))));
    }
}
