/*
 * Reassembles framed messages from a byte stream that may split or merge frames across calls.
 * onBytesReceived drives a state machine that keeps partial progress in fields. It matches the
 * magic key, reads a 4-byte protocol and a 4-byte length, copies the payload, then decompresses
 * and decrypts it. The decoded messages go to ImMessageProcessor, and reset returns every field to
 * its start.
 */
package tv.miroro.im.client.message.decoder;

import java.util.List;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.RawMessage;
import tv.miroro.im.client.message.RawMessageDk;
import tv.miroro.im.client.message.processor.ImMessageProcessor;
import tv.miroro.im.client.util.ByteUtil;
import tv.miroro.im.client.util.GzipUtil;

/**
 * IM 接收数据解析
 * <pre>
 * 数据格式
 * __|magic_____|type______|payload_length        |payload_content
 * __|key         |protocol  |（int 占用4个byte）   |实际内容
 * __|            |（int 占用4字节）| （int 占用4字节）   | （byte数组，大小由length决定）
 * ==|==========|==========|=================================
 * 粘包/半包判断
 * 按照定义，逐个字节接收，然后
 * 1、 匹配 magic key
 * 2、 读取 protocol（4个byte）
 * 3、 读取长度（4个byte），值=payload实际长度
 * 4、 payload 内容（长度为length指定值），先解压再解密
 *
 */
public class RawMessageDecoder {

    private int magicIndex = 0;
    private int magicLength = RawMessage.KEY_BYTES.length;

    private byte[] typeBuffer = new byte[4];
    private int typeCount = 0;
    private int typeLength = typeBuffer.length;

    private byte[] lengthBuffer = new byte[4];
    private int lengthCount = 0;
    private int lengthSize = lengthBuffer.length;

    /**
     * -1 means no length has been read yet. Once the four length bytes are in, it holds the
     * frame's declared payload size.
     */
    private int payloadLength = -1;
    private int payloadCount = 0;

    private byte[] payloadBuffer = null;

    private RawMessage currentMessage = null;

    /**
     * receive raw message bytes from server
     *
     * @param rawMessageBytes 从服务器端接收到的IM消息数据
     */
    public synchronized void onBytesReceived(byte[] rawMessageBytes) {
        if (rawMessageBytes != null) {
            for (int i = 0; i < rawMessageBytes.length; i++) {
                byte b = rawMessageBytes[i];

                if (magicIndex < magicLength) {
                    //逐个字节比较  receiveBytes与 RawMessage.KEY_BYTES 是否一致
                    if (b == RawMessage.KEY_BYTES[magicIndex]) {
                        //若一致，那么 ++magicIndex（移动到下一个key byte比较）
                        magicIndex++;
                        // The RawMessage is created only once the whole key matches, so the header
                        // steps always have an object to fill.
                        if (magicIndex == magicLength) {
                            currentMessage = new RawMessage();
                        }
                    } else {
                        // A mismatch drops any partial key match, and the next input byte is
                        // compared with the first key byte.
                        reset();
                    }

                } else if (typeCount < typeLength) {
                    typeBuffer[typeCount++] = b;
                    if (typeCount == typeLength) {
                        currentMessage.setProtocol(ByteUtil.bytesToInt(typeBuffer));
                    }
                } else if (lengthCount < lengthSize) {
                    lengthBuffer[lengthCount++] = b;
                    if (lengthCount == lengthSize) {
                        payloadLength = ByteUtil.bytesToInt(lengthBuffer);
                        // A zero or negative length ends the frame with no payload, and scanning
                        // returns to the magic key.
                        if (payloadLength > 0) {
                            payloadBuffer = new byte[0];
                        } else {
                            reset();
                        }
                    }
                } else if (payloadCount < payloadLength) {
                    // Copies as much of the payload as this chunk holds in one step. Example:
                    // payloadLength 10, payloadCount 4 and a 20-byte chunk at i=5 give payloadLen
                    // min(6, 15)=6. Bytes 5 to 10 are copied, i is set to 10 so the loop's i++
                    // moves to 11, and payloadCount becomes 10.
                    int payloadLen = Math.min(payloadLength - payloadCount, rawMessageBytes.length - i);
                    ensurePayloadCapacity(payloadCount + payloadLen);
                    //拷贝 receiveBytes 数据中实际的内容 byte
                    System.arraycopy(rawMessageBytes, i, payloadBuffer, payloadCount, payloadLen);
                    i = i + payloadLen - 1;
                    payloadCount += payloadLen;

                    if (payloadCount >= payloadLength) {
                        // Decompression runs before decryption. An empty result at either step
                        // drops the frame and scanning continues over the rest of the chunk.
                        byte[] messageContentBuffer = GzipUtil.decompress(payloadBuffer);
                        if (messageContentBuffer.length == 0) {
                            reset();
                            continue;
                        }
                        //解密
                        messageContentBuffer = RawMessageDk.decrypt(messageContentBuffer);
                        if (messageContentBuffer.length == 0) {
                            reset();
                            continue;
                        }
                        //填充到 RawMessage 的content中
                        currentMessage.setContent(messageContentBuffer);
                        //解析 JSON
                        List<ImMessage> messages = ImMessageJsonDecoder.decodeMessages(currentMessage);
                        if (!messages.isEmpty()) {
                            ImMessageProcessor.processMessages(messages);
                        }

                        // Runs after each finished frame, whether or not it produced messages, so
                        // the next byte is matched against the start of the magic key.
                        reset();
                    }

                }
            }
        }
    }


    /**
     * Grows the buffer to at least the required size, doubling when that is larger but never going
     * past payloadLength; long arithmetic keeps length*2 from overflowing. Example: an empty
     * buffer with required 6 and payloadLength 10 gives capacity 6. A later required 10 gives
     * max(10,12)=12, capped to 10.
     */
    private void ensurePayloadCapacity(int required) {
        if (payloadBuffer.length < required) {
            long grown = Math.max((long) required, (long) payloadBuffer.length * 2);
            int capacity = (int) Math.min((long) payloadLength, grown);
            payloadBuffer = java.util.Arrays.copyOf(payloadBuffer, capacity);
        }
    }

    private synchronized void reset() {
        magicIndex = 0;
        typeCount = 0;
        lengthCount = 0;
        payloadLength = -1;
        payloadCount = 0;
        payloadBuffer = null;
        currentMessage = null;
    }

}
