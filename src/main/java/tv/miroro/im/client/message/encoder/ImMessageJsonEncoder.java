/*
 * Builds one outgoing binary frame from a JSON string. The text becomes bytes, is encrypted by
 * RawMessageDk and then gzip-compressed. The result is placed after the key bytes, the protocol
 * number and the payload length.
 */
package tv.miroro.im.client.message.encoder;

import java.nio.ByteBuffer;

import tv.miroro.im.client.message.RawMessage;
import tv.miroro.im.client.message.RawMessageDk;
import tv.miroro.im.client.util.ByteUtil;
import tv.miroro.im.client.util.GzipUtil;

/**
 * IM message encoder, the mirror of {@link tv.miroro.im.client.message.decoder.RawMessageDecoder}:
 * <pre>
 * key（36 字节） | protocol（int, 4 字节） | length（int, 4 字节） | payload = gzip(DES(utf-8 json))
 * </pre>
 */
public class ImMessageJsonEncoder {

    /**
     * The JSON protocol, the only one the decoder accepts.
     */
    public static final int PROTOCOL_JSON = 1;

    public static byte[] encode(String message) {
        // encrypt first, then compress: the decoder decompresses, then decrypts
        byte[] payload = GzipUtil.compress(RawMessageDk.encrypt(ByteUtil.stringToBytes(message)));
        // Sizes the buffer exactly: the key bytes, plus 8 for the two ints, plus the payload. A
        // 100-byte payload therefore gives the key length + 108, and array() then returns the
        // whole frame with no spare tail.
        ByteBuffer buffer = ByteBuffer.allocate(RawMessage.KEY_BYTES.length + 8 + payload.length);
        buffer.put(RawMessage.KEY_BYTES);
        buffer.put(ByteUtil.intToBytes(PROTOCOL_JSON));
        buffer.put(ByteUtil.intToBytes(payload.length));
        buffer.put(payload);
        return buffer.array();
    }
}
