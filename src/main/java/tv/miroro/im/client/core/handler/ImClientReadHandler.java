/*
 * Runs one background thread that reads raw bytes from the socket channel and passes each chunk,
 * as a fresh array, to a RawMessageDecoder. The thread ends on end of stream, on an IOException,
 * or once close sets the flag. ImClient.close also closes the channel, and closing a channel under
 * a blocked read makes that read throw AsynchronousCloseException, which ends the thread. Other
 * exceptions are logged and the loop keeps running.
 */
package tv.miroro.im.client.core.handler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import tv.miroro.im.client.config.ImClientConfig;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.decoder.RawMessageDecoder;

/**
 * 消息读取分发
 */
public class ImClientReadHandler {

    private static final ImLogger logger = ImClientConfig.getLogger();

    /**
     * A 4 KB buffer reused for every read; only the reader thread touches it and the decoder, so
     * neither needs locking.
     */
    private final ByteBuffer buffer = ByteBuffer.allocate(1024 * 4);

    private final RawMessageDecoder decoder = new RawMessageDecoder();

    private volatile boolean closed = false;

    private final SocketChannel channel;

    public ImClientReadHandler(SocketChannel channel) {
        this.channel = channel;
        new Thread(new SocketReadTask()).start();
    }

    public boolean isRunning() {
        return !this.closed;
    }

    private class SocketReadTask implements Runnable {

        @Override
        public void run() {
            while (!closed) {
                try {
                    buffer.clear();

                    // The channel is blocking, so read waits for data and returns -1 on end of
                    // stream, which closes this handler.
                    int read;
                    while ((read = channel.read(buffer)) > 0) {
                        buffer.flip();
                        // The bytes are copied out because the buffer is cleared and refilled on
                        // the next read.
                        byte[] dst = new byte[buffer.remaining()];
                        buffer.get(dst);

                        //decode bytes
                        decoder.onBytesReceived(dst);
                        buffer.clear();
                    }
                    if (read < 0) {
                        close();
                        continue;
                    }

                    Thread.sleep(1000L);
                } catch (IOException e) {
                    logger.error("[ImClientReadHandler] Receive message failed due to IOException: " + e.getMessage(), e);
                    close();
                } catch (Exception e) {
                    logger.error("[ImClientReadHandler] Receive message failed due to unexcepted exception: " + e.getMessage(), e);
                }
            }
        }
    }

    public void close() {
        this.closed = true;
    }
}
