package com.norsavia.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * Reads a non-blocking socket channel as a blocking stream: a read waits until data comes or the
 * peer closes.
 */
class SocketInputStream extends InputStream {
	private final SocketChannel channel;
	private final Selector selector;

	SocketInputStream(SocketChannel channel) throws IOException {
		this.channel = channel;
		this.selector = Selector.open();
		channel.register(selector, SelectionKey.OP_READ);
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		ByteBuffer target = ByteBuffer.wrap(buffer, offset, length);
		int read;
		while ((read = channel.read(target)) == 0) {
			selector.select();
			selector.selectedKeys().clear();
		}
		return read;
	}

	@Override
	public void close() throws IOException {
		selector.close();
	}
}
