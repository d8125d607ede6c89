package tv.miroro.poseidon;

/**
 * 推送管理类
 */
public interface CSPushManager {
}
