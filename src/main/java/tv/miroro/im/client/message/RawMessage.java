/*
 * Low-level message unit pairing a protocol number (default -1) with raw byte content (default
 * null). Because toString uses Arrays.toString, it prints "null" when no content has been set.
 */
package tv.miroro.im.client.message;

import java.util.Arrays;

import tv.miroro.im.client.util.ByteUtil;

/**
 * @link 底层原始消息
 */
public class RawMessage {
	/**
	 * Byte form of a fixed string, converted once by ByteUtil.stringToBytes when the class loads.
	 */
	public static final byte[] KEY_BYTES = ByteUtil
			.stringToBytes("65387f4e-950f-487f-97b2-4923dbcfc4f4");
	private int protocol = -1;

	private byte[] content = null;

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "RawMessage [protocol=" + protocol + ", content=" + Arrays.toString(content) + "]";
	}

}
