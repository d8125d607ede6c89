package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the pay server's endpoints (tv.miroro.gaea.PayApi, base Server.getPayUrl()): keeps
 * trades, SDK orders and the point balance in memory. Nothing is charged: SDK orders carry no
 * valid signature, so the billing stand-ins answer unpaid; a Shenzhou card is checked for form
 * and then refused as unpaid.
 */
public final class PayEndpoints implements ApiServer.Endpoints {

    private static final String[] PATHS = {"api/recharge/trade.htm", "api/noble/trade.htm",
            "api/noble/point-pay.htm", "api/order/create.htm", "api/order/shenzhou/create.htm",
            "api/order/shenzhou/submit.htm", "api/order/notify.htm", "api/trade/cancel.htm"};

    /** One trade as the server keeps it. */
    public static class Trade {
        public final String tradeNo;
        public final String amount;
        public final Map<String, String> params;
        public String status = "created";
        public String orderMethod;
        public String notified;

        Trade(String tradeNo, String amount, Map<String, String> params) {
            this.tradeNo = tradeNo;
            this.amount = amount;
            this.params = params;
        }
    }

    private final Map<String, Trade> trades = new LinkedHashMap<>();
    private final Map<String, Long> noblePrices = new LinkedHashMap<>();
    private final Map<String, String> noblePoints = new LinkedHashMap<>();
    private final AtomicInteger nextTrade = new AtomicInteger(1000);
    private long points;

    /** The current user's point balance. */
    public synchronized void setPoints(long points) {
        this.points = points;
    }

    public synchronized long getPoints() {
        return points;
    }

    /** Price of one unit of a noble level, in yuan and in points. */
    public synchronized void setNoblePrice(String level, long yuanPerUnit, String pointsPerUnit) {
        noblePrices.put(level, yuanPerUnit);
        noblePoints.put(level, pointsPerUnit);
    }

    @Override
    public void install(ApiServer server) {
        for (final String path : PATHS) {
            server.route("/" + path, call -> ApiServer.Reply.json(200, handle(path, call.params)));
        }
    }

    public synchronized Map<String, Trade> trades() {
        return new LinkedHashMap<>(trades);
    }

    /**
     * Answers one pay request; path is relative to the pay base URL. Returns null for a path that
     * is not a pay endpoint.
     */
    public synchronized String handle(String path, Map<String, String> p) {
        try {
            switch (path) {
                case "api/recharge/trade.htm":
                    return rechargeTrade(p);
                case "api/noble/trade.htm":
                    return nobleTrade(p);
                case "api/noble/point-pay.htm":
                    return noblePointPay(p);
                case "api/order/create.htm":
                    return sdkOrder(p);
                case "api/order/shenzhou/create.htm":
                    return szOrder(p);
                case "api/order/shenzhou/submit.htm":
                    return szSubmit(p);
                case "api/order/notify.htm":
                    return notifyOrder(p);
                case "api/trade/cancel.htm":
                    return cancel(p);
                default:
                    return null;
            }
        } catch (JSONException e) {
            return "{\"code\":500,\"message\":\"bad answer\"}";
        }
    }

    private String rechargeTrade(Map<String, String> p) throws JSONException {
        long point = parse(p.get("point"));
        String amount = p.get("amount");
        if (point <= 0 || parseAmount(amount) <= 0) {
            return answer(1, "invalid recharge package", null);
        }
        Trade t = newTrade(amount, p);
        return answer(0, "", new JSONObject().put("tradeNo", t.tradeNo).put("amount", t.amount));
    }

    private String nobleTrade(Map<String, String> p) throws JSONException {
        Long price = noblePrices.get(p.get("level"));
        long count = parse(p.get("count"));
        if (price == null || count <= 0) {
            return answer(2, "unknown noble level", null);
        }
        Trade t = newTrade(String.format(java.util.Locale.US, "%.2f", (double) (price * count)), p);
        return answer(0, "", new JSONObject().put("tradeNo", t.tradeNo).put("amount", t.amount));
    }

    private String noblePointPay(Map<String, String> p) throws JSONException {
        String perUnit = noblePoints.get(p.get("level"));
        long count = parse(p.get("count"));
        if (perUnit == null || count <= 0) {
            return answer(2, "unknown noble level", null);
        }
        long cost = parse(perUnit) * count;
        if (cost > points) {
            return answer(101900, "not enough points", null);
        }
        points -= cost;
        Trade t = newTrade("0", p);
        t.status = "paid";
        return answer(0, "", new JSONObject().put("tradeNo", t.tradeNo).put("pointRemain", points));
    }

    private String sdkOrder(Map<String, String> p) throws JSONException {
        Trade t = trades.get(p.get("tradeNo"));
        if (t == null || !"created".equals(t.status)) {
            return answer(3, "no open trade", null);
        }
        t.orderMethod = p.get("method");
        JSONObject data = new JSONObject();
        String nonce = Integer.toHexString((t.tradeNo + t.orderMethod).hashCode());
        switch (String.valueOf(t.orderMethod)) {
            case "1":
                data.put("alipayPackage", "out_trade_no=\"" + t.tradeNo + "\"&total_fee=\"" + t.amount
                        + "\"&sign=\"unsigned\"");
                break;
            case "3":
                data.put("tenpayPrepayid", "wx" + t.tradeNo).put("tenpayPackage", "WXPay")
                        .put("tenpaySign", "unsigned").put("noncestr", nonce)
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                break;
            case "11":
                data.put("qpayAppId", "YOUR_QQ_APP_ID").put("qpayTokenId", "qq" + t.tradeNo)
                        .put("qpayPubAcc", "").put("qpayPubAccHint", "").put("qpayNonce", nonce)
                        .put("qpayTimeStamp", System.currentTimeMillis() / 1000)
                        .put("qpayBargainorId", "stand-in").put("qpaySig", "unsigned").put("qpaySigType", "HMAC-SHA1");
                break;
            default:
                return answer(4, "unknown pay method", null);
        }
        // data is a JSON string, as the strategies read it
        return answer(0, "", data.toString());
    }

    private String szOrder(Map<String, String> p) throws JSONException {
        Trade t = trades.get(p.get("tradeNo"));
        if (t == null || !"created".equals(t.status)) {
            return answer(3, "no open trade", null);
        }
        t.orderMethod = "4";
        return answer(0, "", "SZ" + t.tradeNo);
    }

    private String szSubmit(Map<String, String> p) throws JSONException {
        String bill = p.get("bill");
        Trade t = bill != null && bill.startsWith("SZ") ? trades.get(bill.substring(2)) : null;
        if (t == null) {
            return szAnswer("104");
        }
        String card = p.get("cardNo");
        String pass = p.get("password");
        if (card == null || !card.matches("\\d{10,19}") || pass == null || !pass.matches("\\d{6,21}")) {
            t.status = "failed";
            return szAnswer("107");
        }
        // a well-formed card is not charged here: the payment stays unpaid
        t.status = "failed";
        return szAnswer("500");
    }

    private String notifyOrder(Map<String, String> p) throws JSONException {
        Trade t = trades.get(p.get("tradeNo"));
        if (t == null) {
            return answer(3, "no such trade", null);
        }
        t.notified = p.get("status");
        if ("1".equals(t.notified) && "created".equals(t.status)) {
            t.status = "failed";
        }
        return answer(0, "", null);
    }

    private String cancel(Map<String, String> p) throws JSONException {
        Trade t = trades.get(p.get("tradeNo"));
        if (t == null) {
            return answer(3, "no such trade", null);
        }
        if (!"paid".equals(t.status)) {
            t.status = "cancelled";
        }
        return answer(0, "", null);
    }

    private Trade newTrade(String amount, Map<String, String> p) {
        Trade t = new Trade("T" + nextTrade.incrementAndGet(), amount, new LinkedHashMap<>(p));
        trades.put(t.tradeNo, t);
        return t;
    }

    private static String answer(int code, String message, Object data) throws JSONException {
        JSONObject o = new JSONObject().put("code", code).put("message", message);
        if (data != null) {
            o.put("data", data);
        }
        return o.toString();
    }

    private static String szAnswer(String code) throws JSONException {
        return new JSONObject().put("code", code).toString();
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static double parseAmount(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
