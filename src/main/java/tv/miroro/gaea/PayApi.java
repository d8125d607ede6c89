/*
 * Pay-server client. Each public method builds a flat parameter map and hands it to post. post
 * sends the map through the Router's Http component to Server.getPayUrl() plus a path, then relays
 * the reply as a JSONObject. The params helper flattens the four Pay*Param models into the shared
 * order keys and skips any model passed as null; nobleParams does the same for noble calls. A call
 * with a null callback is fire-and-forget, and its outcome is only logged. Nothing is retried or
 * cached.
 */
package tv.miroro.gaea;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import tv.miroro.basis.http.Http;
import tv.miroro.basis.http.Server;
import tv.miroro.basis.http.model.RequestTag;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.gaea.model.PayAppParam;
import tv.miroro.gaea.model.PayProductParam;
import tv.miroro.gaea.model.PayTradeParam;
import tv.miroro.gaea.model.PayUserParam;
import tv.miroro.zues.utils.KasLog;

/**
 * Pay server requests (base Server.getPayUrl()). Every callback gets the whole response JSON
 * {"code":0,"message":"","data":...}.
 */
public class PayApi {

    /**
     * Log tag for the missing-component line and the fire-and-forget log lines.
     */
    private static final String TAG = "PayApi";

    /**
     * Creates the SDK order of a trade for one pay method (1, 3, 11); data is a JSON string with
     * the method's SDK fields.
     */
    public static void createOrder(PayAppParam app, PayProductParam product, PayTradeParam trade, PayUserParam user,
                                   String clientInfo, int method, Callback<JSONObject> callback) {
        // Starts from the shared model keys, then adds clientInfo and method. The server therefore
        // gets package, version, product, trade and uid in one flat form, plus method as an
        // Integer, e.g. 3.
        Map<String, Object> params = params(app, product, trade, user);
        params.put("clientInfo", clientInfo);
        params.put("method", method);
        post("api/order/create.htm", params, callback);
    }

    /**
     * Creates a recharge trade of point points for amount yuan; data holds tradeNo and amount.
     */
    public static void createOrder(Callback<JSONObject> callback, int point, String amount, String roomId,
                                   String fromView, String fromPos) {
        // Unlike the model-based overload, callback comes first and no model keys are added. Only
        // these five keys are sent, with point as an Integer and the rest as strings.
        Map<String, Object> params = new HashMap<>();
        params.put("point", point);
        params.put("amount", amount);
        params.put("roomId", roomId);
        params.put("_fromView", fromView);
        params.put("_fromPos", fromPos);
        post("api/recharge/trade.htm", params, callback);
    }

    /**
     * Creates a noble trade of count units at level; data holds tradeNo and amount.
     */
    public static void createNobleTrade(Callback<JSONObject> callback, String level, String count, String roomId,
                                        String fromView, String fromPos) {
        // Shares nobleParams with payNobleWithPoint, so the two noble calls always send the same
        // five keys and differ only in path.
        post("api/noble/trade.htm", nobleParams(level, count, roomId, fromView, fromPos), callback);
    }

    /**
     * Buys count units of a noble level with the user's points.
     */
    public static void payNobleWithPoint(Callback<JSONObject> callback, String level, String count, String roomId,
                                         String fromView, String fromPos) {
        post("api/noble/point-pay.htm", nobleParams(level, count, roomId, fromView, fromPos), callback);
    }

    /**
     * Creates a Shenzhou card order; data is the bill the card form sends back.
     */
    public static void createSzOrder(PayAppParam app, PayProductParam product, PayTradeParam trade, PayUserParam user,
                                     Callback<JSONObject> callback) {
        // Product is included here. submitSzPay later passes null and so sends no productId or
        // productName.
        post("api/order/shenzhou/create.htm", params(app, product, trade, user), callback);
    }

    /**
     * Pays a Shenzhou bill with a card; the answer's code is a string ("200" paid).
     */
    public static void submitSzPay(String bill, String cardNo, String password, String cardType, PayAppParam app,
                                   PayTradeParam trade, PayUserParam user, Callback<JSONObject> callback) {
        // With product null, params skips productId and productName. The four card fields are then
        // added on top of the app, trade and uid keys.
        Map<String, Object> params = params(app, null, trade, user);
        params.put("bill", bill);
        params.put("cardNo", cardNo);
        params.put("password", password);
        params.put("cardType", cardType);
        post("api/order/shenzhou/submit.htm", params, callback);
    }

    /**
     * Tells the server how a payment ended: "0" paid, "1" failed, "-1" cancelled.
     */
    public static void notifyOrder(String status, PayAppParam app, PayTradeParam trade, PayUserParam user) {
        // The null callback makes this fire-and-forget: post logs the reply at debug level or the
        // failure as an error, and the caller never hears back.
        Map<String, Object> params = params(app, null, trade, user);
        params.put("status", status);
        post("api/order/notify.htm", params, null);
    }

    public static void cancelOrder(String tradeNo) {
        // Sends tradeNo alone, with no app, user or callback, so the caller learns nothing of the
        // outcome.
        Map<String, Object> params = new HashMap<>();
        params.put("tradeNo", tradeNo);
        post("api/trade/cancel.htm", params, null);
    }

    /**
     * The same as cancelOrder.
     */
    public static void cancelTrade(String tradeNo) {
        cancelOrder(tradeNo);
    }

    private static Map<String, Object> nobleParams(String level, String count, String roomId, String fromView,
                                                   String fromPos) {
        // Same keys and value types as the recharge trade, except point and amount become level
        // and count, both strings.
        Map<String, Object> params = new HashMap<>();
        params.put("level", level);
        params.put("count", count);
        params.put("roomId", roomId);
        params.put("_fromView", fromView);
        params.put("_fromPos", fromPos);
        return params;
    }

    private static Map<String, Object> params(PayAppParam app, PayProductParam product, PayTradeParam trade,
                                              PayUserParam user) {
        // A model contributes its keys only when it is non-null. A null field inside a present
        // model is still put, as a null map value.
        Map<String, Object> params = new HashMap<>();
        if (app != null) {
            params.put("packageName", app.packageName);
            params.put("versionName", app.versionName);
        }
        if (product != null) {
            params.put("productId", product.productId);
            params.put("productName", product.productName);
        }
        if (trade != null) {
            params.put("tradeNo", trade.tradeNo);
            // amount and payCount are sent as the strings the model holds, e.g. "6.00" and "60",
            // with no conversion here.
            params.put("amount", trade.amount);
            params.put("payCount", trade.payCount);
            params.put("_fromPos", trade.fromPos);
            params.put("_fromView", trade.fromView);
        }
        if (user != null) {
            // The model field userId is sent under the key uid.
            params.put("uid", user.userId);
        }
        return params;
    }

    private static void post(final String path, Map<String, Object> params, final Callback<JSONObject> callback) {
        // The component is looked up on every call rather than cached.
        Http http = Router.getInstance().getComponent(Http.class);
        // Without Http the request is dropped and no callback method runs, not even onStart, so a
        // caller waiting on it never hears back.
        if (http == null) {
            KasLog.e(TAG, "no Http component, " + path + " not sent");
            return;
        }
        // A RequestTag is created per request. The Http.Resp reply is unwrapped below into the
        // JSONObject that callers expect.
        http.postAsync(Server.getPayUrl(), path, params, RequestTag.create(), new Callback<Http.Resp>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(Http.Resp resp) {
                // Prefers the already-parsed jsonBody and parses the raw body only when that is
                // missing. A null resp, or a null body with no jsonBody, reaches the caller as
                // onSuccess(null).
                JSONObject json = resp == null ? null : resp.jsonBody;
                if (json == null && resp != null && resp.body != null) {
                    try {
                        json = new JSONObject(resp.body);
                    } catch (JSONException e) {
                        // A body that is not JSON becomes a failure with the HTTP code and an
                        // empty message, e.g. onFailure(200, "", e). The return stops onSuccess
                        // from also running.
                        onFailure(resp.httpCode, "", e);
                        return;
                    }
                }
                // Success here is transport-level only. A reply whose JSON code is nonzero still
                // arrives as onSuccess, so callers must check code themselves.
                if (callback != null) {
                    callback.onSuccess(json);
                } else {
                    KasLog.debug(TAG, path + " -> " + json);
                }
            }

            @Override
            public void onFailure(int statusCode, String message, Throwable error) {
                // Passes Http's status code, message and cause through unchanged.
                if (callback != null) {
                    callback.onFailure(statusCode, message, error);
                } else {
                    KasLog.e(TAG, path + " failed: " + statusCode + " " + message);
                }
            }
        });
    }
}
