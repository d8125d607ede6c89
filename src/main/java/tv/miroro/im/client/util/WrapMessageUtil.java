/*
 * Serialises an ImMessage into a signed envelope. The message JSON becomes the body, and a head
 * map of client meta fields carries a signature over those fields plus the body. Any failure gives
 * an empty string.
 */
package tv.miroro.im.client.util;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import tv.miroro.im.client.config.ImClientConfig;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.ImMessage;

/**
 * 消息包装工具类
 */

public class WrapMessageUtil {
    private static ImLogger logger = ImClientConfig.getLogger();
    /**
     * 封装消息
     */
    public static String wrapMessage(ImMessage message) {
        try {
            // A TreeMap keeps the keys sorted, so the signer sees them in a fixed order.
            Map<String, String> head = new TreeMap<>();
            head.putAll(ImClientConfig.getClientInfoFetcher().get().getMeta());

            SimpleJSONObject jsonObject = new SimpleJSONObject(message);
            String body = jsonObject.toString();
            head.put("body", body);
            String sign = ImClientConfig.getMessageSigner().sign(head);
            // The signature is added only after signing, so it does not cover itself. body is then
            // moved out of head, leaving body at the top level and head holding the meta fields
            // and _wsign.
            head.put("_wsign", sign);

            Map<String, Object> wrap = new HashMap<>();
            wrap.put("body", body);
            head.remove("body");
            wrap.put("head", head);

            jsonObject = new SimpleJSONObject(wrap);
            return jsonObject.toString();
        } catch (Exception e) {
            logger.error("[ImClient] Wrap im message failed : " + e.getMessage(), e);
            return "";
        }
    }
}
