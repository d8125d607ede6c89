/*
 * Process-wide static configuration for the IM client: server host and port, a token, and
 * pluggable logger, client info fetcher, app listeners, HTTP executor and message signer. Every
 * field starts with a non-null default, and the pluggable parts start with the Dummy
 * implementations, so getters return null only after a setter was given null. Fields are volatile,
 * so a value set on one thread is seen by later reads on other threads. ImClient and its read and
 * write handlers copy the logger, and ImClient copies the signer, into static final fields when
 * their classes load, while host and port are read on each ImClient construction.
 */
package tv.miroro.im.client.config;

import tv.miroro.im.client.ClientInfoFetcher;
import tv.miroro.im.client.app.AppImClientStateListener;
import tv.miroro.im.client.app.AppImMessageListener;
import tv.miroro.im.client.app.AppImUserLiveStatusListener;
import tv.miroro.im.client.config.dummy.DummyAppImClientStateListener;
import tv.miroro.im.client.config.dummy.DummyAppImMessageListener;
import tv.miroro.im.client.config.dummy.DummyAppImUserLiveStatusListener;
import tv.miroro.im.client.config.dummy.DummyClientInfoFetcher;
import tv.miroro.im.client.config.dummy.DummyHttpExecutor;
import tv.miroro.im.client.config.dummy.DummyImLogger;
import tv.miroro.im.client.config.dummy.DummyImMessageSigner;
import tv.miroro.im.client.http.HttpExecutor;
import tv.miroro.im.client.log.ImLogger;

/**
 * IM客户端配置设置
 */
public class ImClientConfig {
    /**
     * 服务器地址
     */
    private static volatile String host = "";

    /**
     * Empty until setToken is called; the setter accepts any value, including null.
     */
    private static volatile String token = "";
    /**
     * 服务器端口
     */
    private static volatile int port = 8178;
    /**
     * 日志打印实现
     */
    private static volatile ImLogger logger = new DummyImLogger();
    /**
     * 客户端信息获取实现
     */
    private static volatile ClientInfoFetcher clientInfoFetcher = new DummyClientInfoFetcher();
    /**
     * App的Im消息监听器
     */
    private static volatile AppImMessageListener appMessageListener = new DummyAppImMessageListener();
    /**
     * App的Im用户直播状态监听器
     */
    private static volatile AppImUserLiveStatusListener appUserLiveStatusListener = new DummyAppImUserLiveStatusListener();
    /**
     * App的Im用户连接状态监听器
     */
    private static volatile AppImClientStateListener appClientStateListener = new DummyAppImClientStateListener();
    /**
     * Http执行
     */
    private static volatile HttpExecutor httpExecutor = new DummyHttpExecutor();

    private static volatile ImMessageSigner messageSigner = new DummyImMessageSigner();


    public static String getHost() {
        return host;
    }

    public static String getToken() {
        return token;
    }

    public static int getPort() {
        return port;
    }

    public static ImLogger getLogger() {
        return logger;
    }

    public static ClientInfoFetcher getClientInfoFetcher() {
        return clientInfoFetcher;
    }

    public static AppImMessageListener getAppMessageListener() {
        return appMessageListener;
    }

    public static AppImClientStateListener getAppClientStateListener() {
        return appClientStateListener;
    }

    public static HttpExecutor getHttpExecutor() {
        return httpExecutor;
    }

    public static AppImUserLiveStatusListener getAppUserLiveStatusListener() {
        return appUserLiveStatusListener;
    }

    public static ImMessageSigner getMessageSigner() {
        return messageSigner;
    }

    /**
     * ImClient treats null or empty as invalid and then opens no connection; the value is read at
     * each construction, so later changes affect only new clients.
     */
    public static void setHost(String host) {
        ImClientConfig.host = host;
    }

    /**
     * The IM HTTP host (see HttpImExecutor), read once when HttpImExecutor loads.
     */
    public static void setToken(String token) {
        ImClientConfig.token = token;
    }

    public static void setPort(int port) {
        ImClientConfig.port = port;
    }

    /**
     * Classes that keep the logger in a static field take the one set before they load.
     */
    public static void setLogger(ImLogger logger) {
        ImClientConfig.logger = logger;
    }

    public static void setClientInfoFetcher(ClientInfoFetcher clientInfoFetcher) {
        ImClientConfig.clientInfoFetcher = clientInfoFetcher;
    }

    public static void setAppMessageListener(AppImMessageListener appMessageListener) {
        ImClientConfig.appMessageListener = appMessageListener;
    }

    public static void setAppUserLiveStatusListener(AppImUserLiveStatusListener appUserLiveStatusListener) {
        ImClientConfig.appUserLiveStatusListener = appUserLiveStatusListener;
    }

    public static void setAppClientStateListener(AppImClientStateListener appClientStateListener) {
        ImClientConfig.appClientStateListener = appClientStateListener;
    }

    public static void setHttpExecutor(HttpExecutor httpExecutor) {
        ImClientConfig.httpExecutor = httpExecutor;
    }

    /**
     * ImClient copies the signer into a static final field when its class loads, so a signer set
     * after that is not seen by ImClient.
     */
    public static void setMessageSigner(ImMessageSigner messageSigner) {
        ImClientConfig.messageSigner = messageSigner;
    }
}
