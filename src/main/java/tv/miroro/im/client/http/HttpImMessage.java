package tv.miroro.im.client.http;

/**
 * 表示Http消息实体类
 */
public interface HttpImMessage {
}
