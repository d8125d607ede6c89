/*
 * Serializable order payload with an id, a state, display texts and a nested Meta holding a name
 * and two long times. Every field starts with a non-null default, so an order built here without
 * data still reads as empty strings and zeros.
 */
package tv.miroro.im.client.bean;

import java.io.Serializable;

/**
 * 开黑订单信息（订单通知消息中的 orderInfo）
 */
public class OrderInfo implements Serializable {

    /**
     * Fixed at 1 so serialized forms stay readable while fields are only added; changing field
     * types would need a new value.
     */
    private static final long serialVersionUID = 1L;

    private String id = "";

    /**
     * 0 when the payload carries no state; this class gives no meaning to the other values.
     */
    private int state = 0;

    private String icon = "";

    private String title = "";

    private String desc = "";

    /**
     * Starts as an empty Meta, so a new order always has one; setMeta accepts null.
     */
    private Meta meta = new Meta();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Never null: a missing meta is created on read (Gson may leave the field null).
     */
    public Meta getMeta() {
        if (meta == null) {
            meta = new Meta();
        }
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    @Override
    public String toString() {
        // icon and desc are not included in the string.
        return "OrderInfo{id='" + id + '\'' + ", state=" + state + ", title='" + title + '\'' + ", meta=" + meta + '}';
    }

    /**
     * Static nested class with its own serialVersionUID, so an OrderInfo serializes together with
     * its Meta.
     */
    public static class Meta implements Serializable {

        private static final long serialVersionUID = 1L;

        private String name = "";

        /**
         * Both times stay 0L when the payload carries none.
         */
        private long cancelTime = 0L;

        private long remainFinishTime = 0L;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getCancelTime() {
            return cancelTime;
        }

        public void setCancelTime(long cancelTime) {
            this.cancelTime = cancelTime;
        }

        public long getRemainFinishTime() {
            return remainFinishTime;
        }

        public void setRemainFinishTime(long remainFinishTime) {
            this.remainFinishTime = remainFinishTime;
        }

        @Override
        public String toString() {
            return "Meta{name='" + name + '\'' + ", cancelTime=" + cancelTime + ", remainFinishTime=" + remainFinishTime + '}';
        }
    }
}
