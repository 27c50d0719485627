package com.norsavia.core;

import java.io.IOException;

/**
 * A connection that carries whole messages, a 24-byte header and what follows it.
 */
public interface Transport {
	void send(byte[] data);

	/** The next message; an empty one when the peer closed. */
	byte[] receive() throws IOException;

	void close() throws IOException;
}
