package com.norsavia.core;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

class TunnelEstablisher {
	static void establishTunnel(HttpRequest request, StreamPair client,
			StreamPair upstream, ExecutorService executor)
			throws IOException {
		client.getOutput().write(
				"HTTP/1.1 200 Connection established\r\n\r\n".getBytes());

		// spawning new thread to fast pipe content from upstream to client
		executor.execute(new StreamPump(upstream.getInput(), client
				.getOutput()));

		// using this thread to fast pipe content from client to upstream
		new StreamPump(client.getInput(), upstream.getOutput()).run();
	}
}
