/*
 * Opens one blocking TCP connection to the configured host and port in its constructor, then hands
 * the channel to a read handler and a write handler, each running its own thread. Outgoing
 * messages are wrapped by WrapMessageUtil and queued on the write handler, and incoming bytes are
 * decoded by the read handler. isAvailable checks the flag, both handlers and the socket, and
 * closes everything on the first failed check, so a client that reports unavailable stays closed
 * and a new one must be created.
 */
package tv.miroro.im.client.core;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.config.ImClientConfig;
import tv.miroro.im.client.config.ImMessageSigner;
import tv.miroro.im.client.core.handler.ImClientReadHandler;
import tv.miroro.im.client.core.handler.ImClientWriteHandler;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.heartbeat.ImClientHeartbeatMessage;
import tv.miroro.im.client.util.WrapMessageUtil;

/**
 * IM客户端
 * <p/>
 */
public class ImClient {

    private static final ImLogger logger = ImClientConfig.getLogger();

    private static final ImMessageSigner messageSigner = ImClientConfig.getMessageSigner();

    /**
     * Set to true only after the channel and both handlers exist; if the constructor returns early
     * or catches an exception, it stays false and the handlers may be null.
     */
    private volatile boolean connected = false;

    private volatile SocketChannel channel;

    private volatile ImClientReadHandler readHandler;
    private volatile ImClientWriteHandler writeHandler;

    public ImClient() {
        if (null == ImClientConfig.getHost() || ImClientConfig.getHost().isEmpty()) {
            logger.warn("[ImClient] Im server host could not be empty. Invalid host:" + ImClientConfig.getHost());
            return;
        }

        if (ImClientConfig.getPort() < 0) {
            logger.warn("[ImClient] Im server port could not be less than. Invalid port: " + ImClientConfig.getPort());
            return;
        }

        try {
            // SocketChannel.open with an address connects before returning and leaves the channel
            // in blocking mode, which the read handler's loop relies on.
            channel = SocketChannel.open(new InetSocketAddress(ImClientConfig.getHost(), ImClientConfig.getPort()));
            readHandler = new ImClientReadHandler(channel);
            writeHandler = new ImClientWriteHandler(channel);
            connected = true;
        } catch (Exception e) {
            logger.error("[ImClient] Create ImClient failed.", e);

        }
    }

    /**
     * 是否可以使用
     */
    public boolean isAvailable() {
        // connected is checked first, so the && short-circuits before the handlers are
        // dereferenced when construction failed.
        boolean available = (connected && readHandler.isRunning() && writeHandler.isRunning() && channel.isConnected());
        if (!available) {
            close();
        }
        return available;
    }


    /**
     * 发送IM消息
     */
    public void sendMessage(ImMessage message) {
        //包装数据(wsign等)
        String wrappedMessageStr = WrapMessageUtil.wrapMessage(message);
        if (null == wrappedMessageStr || wrappedMessageStr.isEmpty()) {
            return;
        }

        logger.info("send wrap im message:\n" + wrappedMessageStr);
        // This only queues the string; the write handler's thread encodes and writes it, so a
        // return from this call does not mean the bytes were sent.
        writeHandler.send(wrappedMessageStr);
    }


    /**
     * 发送心跳消息
     */
    public void sendHeartbeat() {
        try {
            ImMessage message = new ImClientHeartbeatMessage();
            sendMessage(message);
            logger.info("[ImClient] heartbeat Message write success. msg's length="
                    + ", clientId=" + ImClientExecutor.getImClientId());
        } catch (Exception e) {
            logger.error("[ImClient] Write message failed due to unexcepted exception: " + e.getMessage(), e);
        }
    }

    /**
     * 关闭IM客户端
     */
    public void close() {
        connected = false;

        if (null != readHandler) {
            readHandler.close();
        }

        if (null != writeHandler) {
            writeHandler.close();
        }


        if (null != channel) {
            try {
                channel.close();
            } catch (Exception e) {
                logger.error("[ImClient] Close socket channel failed: " + e.getMessage(), e);
            }
        }
    }

}
