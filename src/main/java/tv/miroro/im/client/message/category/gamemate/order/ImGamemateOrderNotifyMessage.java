/*
 * Carries one game-partner order notification: the sender, the receiving uid, a creation time, a
 * display style and the order details. The deserializer in this package fills it by changing the
 * user and orderInfo objects the message already holds. getType returns the constant that ties
 * this class to its type name.
 */
package tv.miroro.im.client.message.category.gamemate.order;

import tv.miroro.im.client.bean.OrderInfo;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.user.ImUser;

/**
 * 开黑订单通知消息
 *
 */
public class ImGamemateOrderNotifyMessage extends ImMessage {

    public static final String TYPE_GAMEMATE_ORDER_NOTIFY_MESSAGE = "ImGamemateOrderNotifyMessage";

    /**
     * TYPE_DIALOG, TYPE_BARRIER and TYPE_TEXT are the values 1, 2 and 3 that the style field may
     * hold, as its field comment lists.
     */
    public static final int TYPE_DIALOG = 1;

    public static final int TYPE_BARRIER = 2;

    public static final int TYPE_TEXT = 3;

    /**
     * 用户信息
     */
    private ImUser user = new ImUser();

    /**
     * 接收消息的用户
     */
    private long toUid = -1;

    /**
     * 消息创建时间
     */
    private long createdTime = 0L;

    /**
     * 订单变化类型，1:弹层、2:顶部浮层、3:普通消息
     */
    private int style = 0;

    /**
     * Created up front so the deserializer can call getOrderInfo and set fields on it in place; if
     * the JSON has no orderInfo object, the message keeps this empty instance.
     */
    private OrderInfo orderInfo = new OrderInfo();

    public ImUser getUser() {
        return user;
    }

    public void setUser(ImUser user) {
        this.user = user;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Override
    public String toString() {
        // Calls toString directly on user and orderInfo, so both must be non-null here; the
        // defaults meet this unless a setter has been given null.
        return "ImGamemateOrderNotifyMessage{" +
                "user=" + user.toString() +
                "toUid=" + toUid +
                "createdTime=" + createdTime +
                "style=" + style +
                "orderInfo=" + orderInfo.toString() +
                '}';
    }

    @Override
    public String getType() {
        return TYPE_GAMEMATE_ORDER_NOTIFY_MESSAGE;
    }
}
