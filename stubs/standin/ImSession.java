package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.im.client.message.RawMessage;
import tv.miroro.im.client.message.RawMessageDk;
import tv.miroro.im.client.message.encoder.ImMessageJsonEncoder;
import tv.miroro.im.client.util.ByteUtil;
import tv.miroro.im.client.util.GzipUtil;

/**
 * One client connection of the {@link ImServer} stand-in (IM socket server): reads frames
 * (key | protocol | length | gzip(DES(json))) and writes JSON arrays of messages in the same
 * frame.
 */
final class ImSession {

    private final ImServer server;

    private final Socket socket;

    private volatile JSONObject user;

    private volatile String clientId = "";

    ImSession(ImServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    void start() {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "ImServer-session");
        reader.setDaemon(true);
        reader.start();
    }

    void login(JSONObject user, String clientId) {
        this.user = user;
        this.clientId = clientId;
    }

    JSONObject getUser() {
        return user;
    }

    long getUid() {
        JSONObject u = user;
        return u == null ? -1 : u.optLong("uid", -1);
    }

    /**
     * Sends one message, wrapped in an array as the client decoder expects.
     */
    synchronized void send(JSONObject message) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write(ImMessageJsonEncoder.encode(new JSONArray().put(message).toString()));
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        server.onClosed(this);
    }

    private void readLoop() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] key = RawMessage.KEY_BYTES;
            while (true) {
                // skip to the end of the next frame key
                int matched = 0;
                while (matched < key.length) {
                    int b = in.read();
                    if (b < 0) {
                        close();
                        return;
                    }
                    matched = (b == (key[matched] & 0xff)) ? matched + 1 : (b == (key[0] & 0xff) ? 1 : 0);
                }
                int protocol = in.readInt();
                int length = in.readInt();
                if (length <= 0) {
                    continue;
                }
                byte[] payload = new byte[length];
                in.readFully(payload);
                if (protocol != ImMessageJsonEncoder.PROTOCOL_JSON) {
                    continue;
                }
                String text = ByteUtil.bytesToString(RawMessageDk.decrypt(GzipUtil.decompress(payload)));
                try {
                    JSONObject wrapped = new JSONObject(text);
                    server.onMessage(this, new JSONObject(wrapped.getString("body")));
                } catch (Exception e) {
                    System.err.println("[ImServer] bad message from " + clientId + ": " + text);
                }
            }
        } catch (IOException e) {
            close();
        }
    }
}
