/*
 * Default fetcher that builds a new ClientInfo on each call, filled with fixed token, app key,
 * source, version and identify values for testing.
 */
package tv.miroro.im.client.config.dummy;

import tv.miroro.im.client.ClientInfo;
import tv.miroro.im.client.ClientInfoFetcher;

/**
 * 默认实现, 返回测试用客户端信息
 * <p/>
 */
public class DummyClientInfoFetcher implements ClientInfoFetcher {
    @Override
    public ClientInfo get() {
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.setToken("TOKEN_PLACEHOLDER");
        clientInfo.setAppKey("CSAndroid");
        clientInfo.setAppSource("测试渠道505");
        clientInfo.setAppVersion("2.2");
        clientInfo.setIdentify("1314");
        return clientInfo;
    }
}
