/*
 * Builds an ImGamemateOrderNotifyMessage from a parsed JSON object. The nested user and orderInfo
 * objects are optional: when either is absent, the message keeps its own default instance. When
 * present, the order and meta fields are copied into the objects the message already holds rather
 * than into new ones.
 */
package tv.miroro.im.client.message.category.gamemate.order;

import tv.miroro.im.client.bean.OrderInfo;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;
import tv.miroro.im.client.message.json.util.ImUserDeserializer;

/**
 * 开黑订单状态通知消息的 JSON 解析器
 *
 */
public class ImGamemateOrderNotifyMessageJsonDeserializer implements ImMessageJsonDeserializer {

    @Override
    public ImMessage deserialize(SimpleJSONObject jsonObject) {
        ImGamemateOrderNotifyMessage message = new ImGamemateOrderNotifyMessage();

        SimpleJSONObject user = jsonObject.optJSONObject("user");
        if (user != null) {
            message.setUser(ImUserDeserializer.deserialize(user));
        }
        // toUid and createdTime are read with no default, while style falls back to 0, which
        // matches none of the three style constants.
        message.setToUid(jsonObject.getLong("toUid"));
        message.setCreatedTime(jsonObject.getLong("createdTime"));
        message.setStyle(jsonObject.getInt("style", 0));

        SimpleJSONObject orderInfo = jsonObject.optJSONObject("orderInfo");
        if (orderInfo != null) {
            OrderInfo order = message.getOrderInfo();
            order.setId(orderInfo.getString("id", ""));
            // A missing state becomes -999 and missing id, icon, title or desc become empty
            // strings.
            order.setState(orderInfo.getInt("state", -999));
            order.setIcon(orderInfo.getString("icon", ""));
            order.setTitle(orderInfo.getString("title", ""));
            order.setDesc(orderInfo.getString("desc", ""));

            SimpleJSONObject meta = orderInfo.optJSONObject("meta");
            if (meta != null) {
                OrderInfo.Meta metaObj = order.getMeta();
                metaObj.setName(meta.optString("name"));
                metaObj.setCancelTime(meta.getLong("cancelTime"));
                metaObj.setRemainFinishTime(meta.getLong("remainFinishTime"));
            }
        }

        return message;
    }
}
