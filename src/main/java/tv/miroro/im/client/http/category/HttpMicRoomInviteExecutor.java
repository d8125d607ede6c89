package tv.miroro.im.client.http.category;

/**
 * 连麦相关的ＩＭ请求
 */
public class HttpMicRoomInviteExecutor {

}
