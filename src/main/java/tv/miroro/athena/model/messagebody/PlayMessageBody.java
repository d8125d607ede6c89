/*
 * Wraps an OrderInfo and stores it as a JSON string under the "orderInfo" key. JsonUtils does the
 * conversion in both directions.
 */
package tv.miroro.athena.model.messagebody;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.im.client.bean.OrderInfo;
import tv.miroro.zues.utils.JsonUtils;
import tv.miroro.zues.utils.Utils;

/**
 * 类描述：消息体 Play
 */
public class PlayMessageBody extends MessageBody implements Serializable {

    private static final long serialVersionUID = 1177639089405952245L;

    public OrderInfo orderInfo;

    /**
     * Returns null for a null object. It also returns null when "orderInfo" is empty or JsonUtils
     * yields no OrderInfo, so this method never returns a body whose orderInfo is null.
     */
    public static PlayMessageBody fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        PlayMessageBody playMessageBody = new PlayMessageBody();
        String orderInfoJson = obj.optString("orderInfo");
        OrderInfo orderInfo = null;
        if (!Utils.isEmpty(orderInfoJson)) {
            orderInfo = JsonUtils.fromJson(orderInfoJson, OrderInfo.class);
        }
        if (orderInfo != null) {
			playMessageBody.orderInfo = orderInfo;
            return playMessageBody;
        }

        return null;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();
        // A null orderInfo leaves the key out entirely, and fromJson then returns null for that
        // JSON.
        if (orderInfo != null) {
            obj.put("orderInfo", JsonUtils.toJson(orderInfo));
        }
        return obj;
    }

}
