/*
 * Turns a RawMessage's content bytes into ImMessage objects. The bytes become a string that is
 * parsed as a JSON array, and each element is routed by its type and targetType to a deserializer
 * from ImMessageJsonDeserializerMapping. Common fields are then filled on each result. Failures
 * are logged, not thrown, so callers always get a list, possibly empty.
 */
package tv.miroro.im.client.message.decoder;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.config.ImClientConfig;
import tv.miroro.im.client.json.SimpleJSONArray;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.RawMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializerMapping;
import tv.miroro.im.client.util.ByteUtil;

/**
 * IM message decoder
 * <pre>
 *     将byte[] 转化为 Json 数据，然后将对应的 json 数据 解析为 message
 * </pre>
 *
 */
public class ImMessageJsonDecoder {

    private static ImLogger logger = ImClientConfig.getLogger();

    public static List<ImMessage> decodeMessages(RawMessage raw) {
        List<ImMessage> result = new ArrayList<ImMessage>();
        if (raw != null) {
            // Only protocol 1 is decoded; any other value logs a warning and returns the empty
            // list.
            if (raw.getProtocol() != 1) {
                logger.warn("Invalid protocol: " + raw.getProtocol());
                return result;
            }

            // Declared outside the try so that both catch blocks can log it; it stays null if the
            // byte conversion fails.
            String jsonString = null;
            try {
                jsonString = ByteUtil.bytesToString(raw.getContent());
                SimpleJSONArray jsonArray = new SimpleJSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element has its own try, so a bad element is logged with its index and
                    // the loop goes on. The outer catch handles conversion or array parsing
                    // failures, which happen before anything is added, so the list comes back
                    // empty.
                    try {
                        SimpleJSONObject json = jsonArray.getJSONObject(i);

                        if (json.has("type")) {
                            String type = json.getString("type");
                            // targetType defaults to 0. Together with type it picks the
                            // deserializer, and elements with targetType 2 are skipped before any
                            // lookup.
                            int targetType = json.optInt("targetType", 0);
                            // targetType 为 2 的消息不解析
                            if (targetType == 2) {
                                continue;
                            }
                            ImMessageJsonDeserializer deserializer = ImMessageJsonDeserializerMapping.getDeserializer(type, targetType);

                            if (deserializer != null) {
                                ImMessage message = deserializer.deserialize(json);
                                if (message != null) {
                                    // Runs after deserialization, so the imClientId, targetType
                                    // and extraInfo read from the JSON override whatever the
                                    // deserializer set for them.
                                    fillCommonFields(message, json);
                                    result.add(message);
                                } else {
                                    logger.warn("The result is null object by deserializer for type: " + type + ". json object: " + jsonString);
                                }
                            } else {
                                logger.warn("There is no deserializer for type: " + type + ". json object: " + jsonString);
                            }
                        } else {
                            logger.warn("There is no type field in json object: " + jsonString);
                        }
                    } catch (Exception e) {
                        logger.error("Parse IM message error. jsonString: " + jsonString + ". index:" + i, e);
                    }
                }
            } catch (Exception e) {
                logger.warn("Parse IM message error. jsonString: " + jsonString);
            }
        } else {
            logger.debug("Raw message is null. Could not be decoded.");
        }

        return result;
    }

    private static void fillCommonFields(ImMessage message, SimpleJSONObject json) {
        String imClientId = json.optString("imClientId", "");
        int targetType = json.optInt("targetType", 0);

        message.setImClientId(imClientId);
        message.setTargetType(targetType);
        message.setExtraInfo(json.optString("extraInfo", ""));
    }
}
