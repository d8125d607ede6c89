package tv.miroro.im.client.http.category;

/**
 * 关注,拉黑等的请求组
 */
public class HttpUserRelationAuditExecutor {
}
