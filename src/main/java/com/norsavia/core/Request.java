package com.norsavia.core;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A call to a remote object: its arguments, little-endian ints and length-prefixed UTF-8
 * strings, sent as one message whose reply is the {@link Response}.
 */
public class Request {
	private final ServiceProxy proxy;
	private final int type;
	private final int objectId;
	private final ByteArrayOutputStream payload = new ByteArrayOutputStream();

	Request(ServiceProxy proxy, int type, int objectId) {
		this.proxy = proxy;
		this.type = type;
		this.objectId = objectId;
	}

	public void writeInt(int value) {
		payload.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array(), 0, 4);
	}

	public void writeString(String value) {
		try {
			byte[] bytes = value == null ? new byte[0] : value.getBytes("UTF-8");
			writeInt(bytes.length);
			payload.write(bytes, 0, bytes.length);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void writeHandle(ObjectHandle handle) {
		writeInt(handle.getId());
	}

	/** Sends the call and waits for its reply; a lost connection gives a failed response. */
	public Response send() {
		return proxy.call(type, objectId, payload.toByteArray());
	}
}
