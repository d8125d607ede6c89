package standin;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the IM socket server (ImClientConfig host/port) that tv.miroro.im talks to.
 * <p/>
 * Listens on 127.0.0.1 (a free port, {@link #getPort()}) and speaks the IM frame protocol both
 * ways: key | int protocol (1) | int length | gzip(DES(json)), through the project's own codec
 * (ImMessageJsonEncoder, GzipUtil, RawMessageDk). Each client frame holds {"body": message JSON,
 * "head": {...}}; each server frame holds a JSON array of messages.
 * <ul>
 * <li>ImLoginMessage: the token must belong to a user added with {@link #addUser}; the reply is
 * an ImLoginReplyMessage with code 0 and a new client id, or code 403 for an unknown token.</li>
 * <li>ImClientHeartbeatMessage: recorded, not answered.</li>
 * <li>ImLogoutMessage from a client: the session is closed.</li>
 * <li>A chat message (it carries toUid) from a logged-in session is relayed to every session of
 * the addressed user, with a server id, the server time and the sender's user object.</li>
 * </ul>
 * {@link #logout} sends a server ImLogoutMessage (code 1000) to a user's sessions and closes them;
 * {@link #drop} closes them without a word (a lost connection).
 */
public final class ImServer implements Closeable {

    public static final String HOST = "127.0.0.1";

    private final ServerSocket serverSocket;

    private final Map<String, JSONObject> usersByToken = new ConcurrentHashMap<>();

    private final List<ImSession> sessions = new CopyOnWriteArrayList<>();

    private final List<String> receivedTypes = Collections.synchronizedList(new ArrayList<String>());

    private final AtomicLong ids = new AtomicLong();
    private final AtomicLong times = new AtomicLong();

    private final List<JSONObject> chats = new CopyOnWriteArrayList<>();

    private volatile boolean closed;

    public ImServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName(HOST));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "ImServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Registers a user that may log in with the token.
     */
    public void addUser(String token, long uid, String nickname) {
        try {
            usersByToken.put(token, new JSONObject().put("uid", uid).put("nickname", nickname));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Types of the messages received so far, in order.
     */
    public List<String> receivedTypes() {
        synchronized (receivedTypes) {
            return new ArrayList<>(receivedTypes);
        }
    }

    /**
     * The chat messages taken for relaying (with server id, time and sender), in order.
     */
    public List<JSONObject> chats() {
        return new ArrayList<>(chats);
    }

    /**
     * Number of logged-in sessions of the user.
     */
    public int sessionCount(long uid) {
        int count = 0;
        for (ImSession session : sessions) {
            if (session.getUid() == uid) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sends ImLogoutMessage (code 1000) to every session of the user, then closes them.
     */
    public void logout(long uid, String message) {
        for (ImSession session : sessions) {
            if (session.getUid() == uid) {
                try {
                    session.send(new JSONObject().put("type", "ImLogoutMessage").put("code", 1000).put("message", message));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
                session.close();
            }
        }
    }

    /**
     * Closes every session of the user without a message.
     */
    public void drop(long uid) {
        for (ImSession session : sessions) {
            if (session.getUid() == uid) {
                session.close();
            }
        }
    }

    @Override
    public void close() {
        closed = true;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (ImSession session : sessions) {
            session.close();
        }
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket socket = serverSocket.accept();
                ImSession session = new ImSession(this, socket);
                sessions.add(session);
                session.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    void onClosed(ImSession session) {
        sessions.remove(session);
    }

    /**
     * Handles one message body from a session.
     */
    void onMessage(ImSession session, JSONObject message) throws JSONException {
        String type = message.optString("type");
        receivedTypes.add(type);
        if ("ImLoginMessage".equals(type)) {
            JSONObject user = usersByToken.get(message.optString("token"));
            JSONObject reply = new JSONObject().put("type", "ImLoginReplyMessage");
            if (user == null) {
                reply.put("code", 403).put("message", "invalid token").put("imClientId", "");
            } else {
                String clientId = "c" + ids.incrementAndGet();
                session.login(user, clientId);
                reply.put("code", 0).put("message", "ok").put("imClientId", clientId);
            }
            session.send(reply);
        } else if ("ImLogoutMessage".equals(type)) {
            session.close();
        } else if (message.has("toUid") && session.getUser() != null) {
            JSONObject relayed = new JSONObject(message.toString());
            relayed.put("id", ids.incrementAndGet());
            // each message gets a millisecond of its own, so its time orders it
            relayed.put("createdTime", times.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis())));
            relayed.put("user", session.getUser());
            relayed.remove("imClientId");
            chats.add(relayed);
            long toUid = message.getLong("toUid");
            for (ImSession target : sessions) {
                if (target.getUid() == toUid) {
                    target.send(relayed);
                }
            }
        }
        // heartbeats and chat-window notices need no answer
    }
}
