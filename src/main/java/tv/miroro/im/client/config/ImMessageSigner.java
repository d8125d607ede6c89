package tv.miroro.im.client.config;

import java.util.Map;

/**
 * 消息wsign
 * <p/>
 */
public interface ImMessageSigner {

    /**
     * 生成消息wsign
     */
    String sign(Map<String, String> params);
}
