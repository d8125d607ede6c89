/*
 * Mutable holder for a chat setting made of an integer type and a string value, defaulting to type
 * 1 and value "0"; toString prints both fields.
 */
package tv.miroro.im.client.config;

/**
 * 会话配置信息
 *
 */
public class ChatConfig {

    private int type = 1;
    private String value = "0";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ChatConfig{" +
                "type=" + type +
                ", value='" + value + '\'' +
                '}';
    }
}
