/*
 * Robolectric tests for the static ImClientExecutor against an ImServer on a local port. setUp
 * waits for the app's own start-up login, closes the client and points ImClientConfig at the
 * server with token-a's client info. It records every state code in states and every single-chat
 * message in chats, while send results go into sendResults as {code, message}. The tests cover the
 * connect and login codes, a refused port, a rejected token, close, decoding of split frames, the
 * survive guard's heartbeat and reconnect, typed chat delivery, and logout sent by the server.
 * Because the client is static, tearDown again waits for queued init work and closes the client
 * before the next test.
 */
package tv.miroro.im.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tv.miroro.basis.StandInSetup.await;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ImServer;
import tv.miroro.im.client.app.AppImMessageListener;
import tv.miroro.im.client.config.ImClientConfig;
import tv.miroro.im.client.core.ImClient;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserUnSupportChatMessage;
import tv.miroro.im.client.message.category.login.ImLoginMessage;
import tv.miroro.im.client.message.decoder.RawMessageDecoder;
import tv.miroro.im.client.message.encoder.ImMessageJsonEncoder;
import tv.miroro.im.client.user.ImUser;

/**
 * The IM client jobs through ImClientExecutor against the IM server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ImClientExecutorTest {

    /**
     * The uids that the server maps to token-a and token-b.
     */
    private static final long A = 1001L;
    private static final long B = 1002L;

    private ImServer server;
    /**
     * States arrive on client threads, so a copy-on-write list lets the test thread read it while
     * codes are still being added.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final BlockingQueue<ImMessage> chats = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object[]> sendResults = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // the app's start began a login (to the closed port the test app names): let it end first
        drainInit();
        ImClientExecutor.close();
        server = new ImServer();
        server.addUser("token-a", A, "Anna");
        server.addUser("token-b", B, "Bert");
        ImClientConfig.setHost(ImServer.HOST);
        ImClientConfig.setPort(server.getPort());
        // Every login made by the executor uses token-a unless a test replaces this fetcher first.
        ImClientConfig.setClientInfoFetcher(() -> clientInfo("token-a"));
        ImClientConfig.setAppClientStateListener((code, msg) -> states.add(code));
        ImClientConfig.setAppMessageListener(new AppImMessageListener() {
            @Override
            public void onMessageReceived(Map<Integer, List<ImMessage>> messageMap) {
            }

            @Override
            public void onMicRoomMessageReceived(List<ImMessage> messages) {
            }

            @Override
            public void onSingleChatMessageReceived(List<ImMessage> messages) {
                // Every single-chat message that reaches the configured listener ends up here,
                // including messages decoded by a standalone RawMessageDecoder.
                chats.addAll(messages);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // the client is static: let pending init tasks (started by send) end before closing it
        server.close();
        drainInit();
        ImClientExecutor.close();
    }

    private static void drainInit() throws Exception {
        // Reads the private static INIT_EXECUTOR_SERVICE and submits an empty task to it. It
        // blocks up to 5 s for that task, and a timeout throws out of setUp or tearDown.
        Field initExecutor = ImClientExecutor.class.getDeclaredField("INIT_EXECUTOR_SERVICE");
        initExecutor.setAccessible(true);
        ((ExecutorService) initExecutor.get(null)).submit(() -> { }).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void initConnectsAndLogsIn() {
        ImClientExecutor.init();

        // The login has finished when state 0 appears. Before it come 900 and then 901, in that
        // order.
        await(() -> states.contains(0));
        assertEquals(900, (int) states.get(0));
        assertEquals(901, (int) states.get(1));
        assertEquals("c1", ImClientExecutor.getImClientId());
        assertTrue(server.receivedTypes().contains("ImLoginMessage"));
        assertEquals(1, server.sessionCount(A));
    }

    @Test
    public void refusedConnectionStaysNotConnectedAndSendFails() throws Exception {
        int freePort;
        // Binds port 0 to get a free port and closes it again, so nothing listens there when the
        // client connects.
        try (ServerSocket probe = new ServerSocket(0)) {
            freePort = probe.getLocalPort();
        }
        ImClientConfig.setPort(freePort);

        ImClientExecutor.init();
        // With the connection refused, only 900 is reported, never 901.
        await(() -> states.contains(900));
        ImClientExecutor.send(text("hi"), sendCallback());

        // The send fails with error code 900, delivered through onError.
        Object[] result = sendResults.poll(5, TimeUnit.SECONDS);
        assertEquals(900, result[0]);
        assertFalse(ImClientExecutor.isConnected());
        assertFalse(states.contains(901));
    }

    @Test
    public void unknownTokenIsRejectedAndNotRetried() {
        ImClientConfig.setClientInfoFetcher(() -> clientInfo("token-x"));

        ImClientExecutor.init();
        // The server rejects token-x and the client reports 403.
        await(() -> states.contains(403));
        // Another init after the rejection must not log in again. The 300 ms sleep gives it time
        // to do so, and the server should still have received only the one login message.
        ImClientExecutor.init();
        sleep(300);

        assertEquals(0, server.sessionCount(A));
        assertEquals(1, server.receivedTypes().size());
    }

    @Test
    public void closeEndsTheSessionAndLaterSendsFail() throws Exception {
        ImClientExecutor.init();
        await(() -> states.contains(0));

        ImClientExecutor.close();

        // close reports 900 synchronously, so that is the last state before any wait.
        assertEquals(900, (int) states.get(states.size() - 1));
        await(() -> server.sessionCount(A) == 0);
        ImClientExecutor.send(text("after close"), sendCallback());
        assertEquals(900, sendResults.poll(5, TimeUnit.SECONDS)[0]);
    }

    @Test
    public void decoderSkipsNoiseSplitFramesGroupChatsAndReadsUnknownTypesAsUnsupported() throws Exception {
        String batch = "[{\"type\":\"ImUserTextChatMessage\",\"targetType\":1,\"content\":\"one\",\"user\":{\"uid\":1001}},"
                + "{\"type\":\"ImUserTextChatMessage\",\"targetType\":2,\"content\":\"group\"},"
                + "{\"type\":\"ImUserFutureChatMessage\",\"targetType\":1,\"unSupportTips\":\"update the app\"}]";
        // frame is the encoded batch. head holds three bytes the decoder must skip, followed by
        // the first half of the frame. For a 200-byte frame, head is 103 bytes long: three leading
        // bytes and then frame[0..100).
        byte[] frame = ImMessageJsonEncoder.encode(batch);
        byte[] head = new byte[frame.length / 2 + 3];
        head[0] = 'x';
        head[1] = '6';
        head[2] = 0;
        System.arraycopy(frame, 0, head, 3, head.length - 3);
        RawMessageDecoder decoder = new RawMessageDecoder();

        decoder.onBytesReceived(head);
        // Half a frame produces no message, so the decoder has to keep the partial bytes until the
        // rest comes in.
        assertTrue(chats.isEmpty());
        // Feeds the rest, frame[head.length − 3 ..]. In the 200-byte example that is
        // frame[100..200), which completes the batch.
        decoder.onBytesReceived(Arrays.copyOfRange(frame, head.length - 3, frame.length));

        // The message with targetType 2 is not delivered as a single chat. The unknown type is
        // delivered as an unsupported message whose content is its unSupportTips.
        assertEquals(2, chats.size());
        assertEquals("one", ((ImUserTextChatMessage) chats.poll()).getContent());
        assertEquals("update the app", ((ImUserUnSupportChatMessage) chats.poll()).getContent());
    }

    @Test
    public void surviveGuardPingsAndReconnectsDroppedClient() throws Exception {
        ImClientExecutor.init();
        await(() -> states.contains(0));
        // Builds the survive guard's private GuardTask by reflection so each round can be run by
        // hand instead of on a schedule.
        Runnable guardTask = guardTask();

        // One round on a live connection sends a heartbeat to the server.
        guardTask.run();
        await(() -> server.receivedTypes().contains("ImClientHeartbeatMessage"));

        server.drop(A);
        await(() -> !ImClientExecutor.isConnected());
        // The old codes are cleared so the awaits below only see codes from the reconnect.
        states.clear();
        // One round on a dropped client connects and logs in again, with the codes starting over
        // at 900.
        guardTask.run();

        await(() -> states.contains(0));
        assertEquals(900, (int) states.get(0));
        assertEquals(1, server.sessionCount(A));
    }

    @Test
    public void chatMessagesReachTheAddressedUserTyped() throws Exception {
        ImClientExecutor.init();
        await(() -> states.contains(0));
        // A second, plain ImClient logs in as token-b, so the server has a session to deliver B's
        // messages to.
        ImClient clientB = new ImClient();
        clientB.sendMessage(login("token-b"));
        await(() -> server.sessionCount(B) == 1);

        long before = System.currentTimeMillis();
        ImClientExecutor.send(text("hello Bert"), sendCallback());
        ImUserImageChatMessage image = chatMessage(new ImUserImageChatMessage());
        image.setPicture("http://127.0.0.1/p.png");
        image.setWidth(40);
        image.setHeight(30);
        ImClientExecutor.send(image, sendCallback());
        ImUserAudioChatMessage audio = chatMessage(new ImUserAudioChatMessage());
        audio.setUrl("http://127.0.0.1/v.aac");
        audio.setDuration(7);
        ImClientExecutor.send(audio, sendCallback());

        ImUserTextChatMessage textIn = (ImUserTextChatMessage) chats.poll(5, TimeUnit.SECONDS);
        assertEquals(A, textIn.getUser().getUid());
        assertEquals("Anna", textIn.getUser().getNickname());
        assertEquals(B, textIn.getToUid());
        assertEquals("hello Bert", textIn.getContent());
        // The server fills in the sender's profile and the creation time, which must not be
        // earlier than the moment before sending.
        assertTrue(textIn.getCreatedTime() >= before);
        ImUserImageChatMessage imageIn = (ImUserImageChatMessage) chats.poll(5, TimeUnit.SECONDS);
        assertEquals("http://127.0.0.1/p.png", imageIn.getPicture());
        assertEquals(40, imageIn.getWidth());
        ImUserAudioChatMessage audioIn = (ImUserAudioChatMessage) chats.poll(5, TimeUnit.SECONDS);
        assertEquals("http://127.0.0.1/v.aac", audioIn.getUrl());
        assertEquals(7, audioIn.getDuration());
        // All three sends completed, each one adding one result, which is expected to be a
        // success.
        assertEquals(3, sendResults.size());
        clientB.close();
    }

    @Test
    public void serverLogoutClosesClientAndReportsLoggedOut() throws Exception {
        ImClientExecutor.init();
        await(() -> states.contains(0));

        // The server logs out A with a reason. The client reports 1000 and then disconnects.
        server.logout(A, "logged in elsewhere");

        await(() -> states.contains(1000));
        await(() -> !ImClientExecutor.isConnected());
    }

    public static ClientInfo clientInfo(String token) {
        ClientInfo info = new ClientInfo();
        info.setToken(token);
        info.setAppKey("CSAndroid");
        info.setAppSource("test");
        info.setAppVersion("1.0");
        info.setIdentify("device-1");
        return info;
    }

    private static ImLoginMessage login(String token) {
        ImLoginMessage login = new ImLoginMessage();
        login.setToken(token);
        return login;
    }

    /**
     * Sets A as the sender, B as the recipient and targetType 1, the single-chat type that reaches
     * chats.
     */
    private static <T extends ImUserChatMessage> T chatMessage(T message) {
        ImUser self = new ImUser();
        self.setUid(A);
        message.setUser(self);
        message.setToUid(B);
        message.setTargetType(1);
        return message;
    }

    private static ImUserTextChatMessage text(String content) {
        ImUserTextChatMessage text = chatMessage(new ImUserTextChatMessage());
        text.setContent(content);
        return text;
    }

    private ImMessageSendCallback sendCallback() {
        return new ImMessageSendCallback() {
            @Override
            public void onSuccess(ImMessage msg) {
                // A success is recorded with code 0 and the message that was sent.
                sendResults.add(new Object[]{0, msg});
            }

            @Override
            public void onError(ErrorResponse errorResponse, ImMessage requestMessage) {
                // An error is recorded with the server or client error code and the message that
                // was sent.
                sendResults.add(new Object[]{errorResponse.getErrorCode(), requestMessage});
            }
        };
    }

    private static Runnable guardTask() throws Exception {
        // GuardTask is a private nested class of ImClientSurviveGuard with a no-argument
        // constructor, so it is reached by name and made accessible.
        Constructor<?> constructor = Class.forName("tv.miroro.im.client.task.ImClientSurviveGuard$GuardTask").getDeclaredConstructor();
        constructor.setAccessible(true);
        return (Runnable) constructor.newInstance();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }
}
