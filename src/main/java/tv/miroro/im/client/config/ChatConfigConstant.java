package tv.miroro.im.client.config;

/**
 * 会话配置常量
 *
 */
public interface ChatConfigConstant {
}
