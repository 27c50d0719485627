/*
 * Sends the request upstream, reads one response, and relays it to the client without its
 * Connection header.
 */
package com.norsavia.core;

import java.io.IOException;

class RequestForwarder {
	static void forward(HttpRequest request, StreamPair client,
			StreamPair upstream) throws IOException {
		request.writeTo(upstream.getOutput());

		ChunkedHttpMessage response = new ChunkedHttpMessage(
				upstream.getInput());
		response.getHeaders().removeHeader("Connection");
		response.writeTo(client.getOutput());
	}
}
