package com.norsavia.core;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * Writes a non-blocking socket channel as a blocking stream: a write returns when all is sent.
 */
class SocketOutputStream extends OutputStream {
	private final SocketChannel channel;
	private final Selector selector;

	SocketOutputStream(SocketChannel channel) throws IOException {
		this.channel = channel;
		this.selector = Selector.open();
		channel.register(selector, SelectionKey.OP_WRITE);
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[]{(byte) b}, 0, 1);
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		ByteBuffer source = ByteBuffer.wrap(buffer, offset, length);
		while (source.hasRemaining()) {
			if (channel.write(source) == 0) {
				selector.select();
				selector.selectedKeys().clear();
			}
		}
	}

	@Override
	public void close() throws IOException {
		selector.close();
	}
}
