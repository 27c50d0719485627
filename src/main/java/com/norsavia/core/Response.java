package com.norsavia.core;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The reply to a {@link Request}, or the arguments of an event, read in the order written.
 */
public class Response {
	private final ByteBuffer payload;
	private final boolean ok;

	Response(byte[] payload, boolean ok) {
		this.payload = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
		this.ok = ok;
	}

	public boolean isOk() {
		return ok;
	}

	public int readInt() {
		return payload.getInt();
	}

	public String readString() {
		byte[] bytes = new byte[payload.getInt()];
		payload.get(bytes);
		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
