/*
 * Serializes outgoing strings through a bounded queue of 500 drained by one background thread,
 * which encodes each string with ImMessageJsonEncoder and writes all its bytes to the channel.
 * close sets the flag, drops everything still queued and puts a marker string, so a writer blocked
 * in take wakes, sees the flag and exits.
 */
package tv.miroro.im.client.core.handler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ArrayBlockingQueue;

import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.config.ImClientConfig;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.encoder.ImMessageJsonEncoder;

/**
 * 消息写入
 */
public class ImClientWriteHandler {

    private static final ImLogger logger = ImClientConfig.getLogger();

    private final ArrayBlockingQueue<String> messageQueue = new ArrayBlockingQueue<>(500);

    private volatile boolean closed = false;

    private final SocketChannel channel;

    public ImClientWriteHandler(final SocketChannel channel) {
        this.channel = channel;
        new Thread(new SocketWriteTask()).start();
    }

    public boolean isRunning() {
        return !this.closed;
    }

    public void send(String messageStr) {
        try {
            // Blocks while 500 strings are queued; if interrupted while waiting, the error is
            // logged and the message is dropped.
            messageQueue.put(messageStr);
        } catch (InterruptedException e) {
            logger.error("[ImClientWriteHandler] send message failed due to InterruptedException: " + e.getMessage(), e);
        }
    }

    public void close() {
        this.closed = true;
        messageQueue.clear();

        // wake up a writer thread blocked in take()
        boolean notifyDone = false;
        while (!notifyDone) {
            try {
                // Retries until the marker is queued; after clear there is room unless senders
                // refill the queue first.
                messageQueue.put("QueueQuitImMessage");
                notifyDone = true;
            } catch (Exception e) {
                //ignore
            }
        }
    }

    private class SocketWriteTask implements Runnable {
        @Override
        public void run() {
            while (!closed) {
                try {
                    String messageStr = messageQueue.take();
                    // The marker, and any real message equal to it, is skipped and never written.
                    if (null == messageStr || "QueueQuitImMessage".equals(messageStr)) {
                        continue;
                    }

                    byte[] content = ImMessageJsonEncoder.encode(messageStr);
                    ByteBuffer buffer = ByteBuffer.wrap(content);
                    channel.write(buffer);

                    // A single write may send only part of the buffer, so writing repeats until
                    // nothing remains.
                    while (buffer.remaining() > 0) {
                        channel.write(buffer);
                    }
                    logger.info("[ImClientWriteHandler] Message write success. msg's length=" + content.length + ", clientId=" + ImClientExecutor.getImClientId());
                } catch (IOException e) {
                    logger.error("[ImClientWriteHandler] Write message failed due to IOException: " + e.getMessage(), e);
                    // When the writer thread closes itself, this sets the flag, so the loop ends
                    // after this iteration.
                    close();
                } catch (Exception e) {
                    logger.error("[ImClientWriteHandler] Write message failed due to unexcepted exception: " + e.getMessage(), e);
                }
            }
        }
    }

}
