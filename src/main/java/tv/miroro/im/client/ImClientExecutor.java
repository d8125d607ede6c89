/*
 * Keeps one shared IM client, plus a state code and message, in static fields; every send goes
 * through here. init queues an ImClientInitTask on a single-thread executor. That task connects a
 * new client when needed, starts the survive guard once, and sends a login built from ClientInfo,
 * moving the state from 900 to 901. send passes messages on only while the state is 0, and close
 * shuts down the client and the guard.
 */
package tv.miroro.im.client;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.miroro.im.client.config.ImClientConfig;
import tv.miroro.im.client.core.ImClient;
import tv.miroro.im.client.http.category.HttpImClientExecutor;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.login.ImLoginMessage;
import tv.miroro.im.client.task.ImClientSurviveGuard;

/**
 * IM 客户端持有类，负责 client 的创建、登录、检查和消息发送<br>
 * 该类负责管理 IM client 实例，并持有外部传入的日志对象，所有和client打交道都必须从此类开始
 */
public final class ImClientExecutor {

    private static volatile ImClient IM_CLIENT;
    private static volatile String IM_CLIENT_ID = "";
    private volatile static ImClientSurviveGuard imClientSurviveGuard;
    private static final ImLogger LOG = ImClientConfig.getLogger();
    /**
     * 0 marks a logged-in client; init, send and the login step all test against it.
     */
    private volatile static int IM_CLIENT_STATE_CODE = ErrorResponse.NOT_CONNECTED_CODE;
    private volatile static String IM_CLIENT_STATE_MESSAGE = ErrorResponse.NOT_CONNECTED_MESSAGE;

    /**
     * Guards state updates and the decisions made in init and close; reads elsewhere rely on the
     * volatile fields.
     */
    private static Object SYNC_LOCK = new Object();
    /**
     * A single worker thread, so init tasks run one after another and each sees what the previous
     * task left behind.
     */
    private static ExecutorService INIT_EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

    /**
     * IM client 创建/重建逻辑：<br>
     * <ul>
     * <li>如果发现 IM client 实例不存在、不可用或者尚未登录成功，则异步提交创建连接与登录的任务。</li>
     * <li>如果已经有一个可用的 IM client，那么立刻返回，不做任何操作，后续 IM client 的创建交由 {@link ImClientSurviveGuard}管理</li>
     * <li>创建任务中的任何异常均被吃掉，客户端可以当作一个无返回值的方法来使用</li>
     * </ul>
     */
    public static void init() {
        synchronized (SYNC_LOCK) {
            // Also queues a task when the client is connected but not yet logged in, so repeated
            // calls can queue several tasks; each task re-checks before acting.
            if (IM_CLIENT == null || IM_CLIENT.isAvailable() == false || IM_CLIENT_STATE_CODE != 0) {
                LOG.info("[ImClientExecutor] Recreate IM client.");
                INIT_EXECUTOR_SERVICE.submit(new ImClientInitTask());
            }
        }
    }

    /**
     * 判断 IM client 实例是否可用
     */
    public static boolean isConnected() {
        return IM_CLIENT != null && IM_CLIENT.isAvailable();
    }

    public static void send(final ImMessage msg, ImMessageSendCallback callback) {
        if (IM_CLIENT == null || !IM_CLIENT.isAvailable()) {
            // init only queues work, so this send is judged by the state as it stands now, not
            // after any reconnection.
            init();
        }
        // Example: while connected but awaiting login the state is 901, so the callback gets
        // ErrorResponse(901, the logging-in message) and nothing is sent.
        if (IM_CLIENT_STATE_CODE != 0) {
            callback.onError(new ErrorResponse(IM_CLIENT_STATE_CODE, IM_CLIENT_STATE_MESSAGE), msg);
        } else {
            IM_CLIENT.sendMessage(msg);
            // 请注意，通过此回调方法，只能知道客户端已将消息发出，并不代表消息已经通过网络发送到了消息服务器
            callback.onSuccess(msg);
        }
    }

    /**
     * 手动发送 ping，一般客户端代码无需调用此方法
     */
    public static void ping() {
        if (IM_CLIENT != null) {
            IM_CLIENT.sendHeartbeat();
        }
    }

    public static void close() {
        synchronized (SYNC_LOCK) {
            if (IM_CLIENT != null) {
                IM_CLIENT.close();
            }
            // Nulled after stopping so that the next init task starts a fresh guard.
            if (imClientSurviveGuard != null) {
                imClientSurviveGuard.stop();
                imClientSurviveGuard = null;
            }
            HttpImClientExecutor.setOffline();
            // A closed client is no longer logged in; a logout state set before close is kept.
            if (IM_CLIENT_STATE_CODE == 0) {
                setImClientState(ErrorResponse.EMPTY_IM_CLIENT_ID, ErrorResponse.NOT_CONNECTED_CODE, ErrorResponse.NOT_CONNECTED_MESSAGE);
            }
        }
    }

    /**
     * The listener is called after the lock is released, on the caller's thread, with the values
     * just written.
     */
    public static void setImClientState(String id, int code, String message) {
        synchronized (SYNC_LOCK) {
            IM_CLIENT_STATE_CODE = code;
            IM_CLIENT_STATE_MESSAGE = message;
            IM_CLIENT_ID = id;
        }
        ImClientConfig.getAppClientStateListener().onStateChanged(code, message);
    }

    public static String getImClientId() {
        return IM_CLIENT_ID;
    }

    private static class ImClientInitTask implements Runnable {
        @Override
        public void run() {
            try {
                // A client is rebuilt only when missing or unavailable; an available client goes
                // straight to the login check.
                if (IM_CLIENT == null || !IM_CLIENT.isAvailable()) {
                    // State moves from NOT_CONNECTED (900) to NOT_LOGIN (901) once the client is
                    // connected; the server reply is then expected to set 0.
                    setImClientState(ErrorResponse.EMPTY_IM_CLIENT_ID, ErrorResponse.NOT_CONNECTED_CODE, ErrorResponse.NOT_CONNECTED_MESSAGE);
                    IM_CLIENT = new ImClient();
                    if (IM_CLIENT.isAvailable()) {
                        setImClientState(ErrorResponse.EMPTY_IM_CLIENT_ID, ErrorResponse.NOT_LOGIN_CODE, ErrorResponse.NOT_LOGIN_MESSAGE);
                        LOG.info("[ImClientExecutor] Create IM client success.");
                    }
                    if (imClientSurviveGuard == null) {
                        imClientSurviveGuard = new ImClientSurviveGuard();
                        imClientSurviveGuard.start();
                        LOG.info("[ImClientExecutor] survive guard task start success.");
                    }
                }
                // Login is sent only to an available client whose state is neither 0 nor 403. Any
                // exception here or above is logged and dropped, so the task never throws.
                if (IM_CLIENT.isAvailable() && (IM_CLIENT_STATE_CODE != 0 && IM_CLIENT_STATE_CODE != 403)) {
                    ClientInfo clientInfo = ImClientConfig.getClientInfoFetcher().get();
                    ImLoginMessage loginMsg = new ImLoginMessage();
                    loginMsg.setAppKey(clientInfo.getAppKey());
                    loginMsg.setAppSource(clientInfo.getAppSource());
                    loginMsg.setAppVersion(clientInfo.getAppVersion());
                    loginMsg.setIdentify(clientInfo.getIdentify());
                    loginMsg.setToken(clientInfo.getToken());
                    IM_CLIENT.sendMessage(loginMsg);
                    LOG.info("[ImClientExecutor] Send IM login message success.");
                }
            } catch (Exception e) {
                LOG.error("[ImClientExecutor] init error.", e);
            }
        }
    }

}
