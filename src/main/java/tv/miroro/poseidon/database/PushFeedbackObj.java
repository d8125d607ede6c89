package tv.miroro.poseidon.database;

/**
 * @Description 推送反馈obj
 */
public class PushFeedbackObj {
    /** 消息id */
    public String msgId;
    /** 推送类型 */
    public int pushType;
    /** 时间戳 */
    public long time;
    /** 消息value信息 */
    public String value;
}
