/*
 * Reads the start line and headers of an HTTP message through a 1024-byte buffered wrapper. It
 * derives the keep-alive, Content-Length and chunked values once, in the constructor. writeTo
 * re-sends only the start line and headers. The body stays in the buffered input for subclasses to
 * relay.
 */
package com.norsavia.core;

import com.dorrarex.components.webfilter.ConnectionClosedException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class HttpMessage {
	public final static byte[] CRLF = "\r\n".getBytes();

	private final String requestLine;
	private final HttpHeaders headers;
	private final boolean keepAlive;
	private final int contentLength;
	private final boolean chunked;
	private final InputStream input;

	HttpMessage(InputStream input) throws IOException {
		// The body must be read through getInput, because this buffer may already hold bytes read
		// past the headers.
		this.input = new BufferedInputStream(input, 1024);

		this.requestLine = StreamUtils.readLine(this.input);
		if (this.requestLine == null) {
			// A null start line means the peer closed the connection before sending a request.
			throw new ConnectionClosedException();
		}

		this.headers = new HttpHeaders(this.input);
		this.keepAlive = computeKeepAlive();
		String length = getHeader("Content-Length");

		// getHeader returns "" for missing names. A missing Content-Length becomes -1, and a
		// non-numeric value throws NumberFormatException.
		this.contentLength = length.length() > 0 ? Integer.valueOf(length) : -1;
		// The body counts as chunked only without a Content-Length. "Chunked" qualifies in any
		// case, while "gzip, chunked" does not.
		this.chunked = (this.contentLength == -1)
				&& getHeader("Transfer-Encoding")
						.equalsIgnoreCase("chunked");
	}

	private boolean computeKeepAlive() {
		String connection = getHeader("Connection");
		String proxyConnection = getHeader("Proxy-Connection");

		// Keep-alive is the default. Either header equal to "close", in any letter case, turns it
		// off.
		return !connection.equalsIgnoreCase("Close")
				&& !proxyConnection.equalsIgnoreCase("Close");
	}

	protected String getRequestLine() {
		return requestLine;
	}

	public String getHeader(String name) {
		return headers.hasHeader(name) ? headers.getHeader(name) : "";
	}

	void writeTo(OutputStream output) throws IOException {
		// Builds the start line and headers in memory, so they go out in one write followed by a
		// flush.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(requestLine.getBytes());
		stream.write(CRLF);
		headers.writeTo(stream);

		output.write(stream.toByteArray());
		output.flush();
	}

	protected InputStream getInput() {
		return input;
	}

	boolean isKeepAlive() {
		return keepAlive;
	}

	int getContentLength() {
		return contentLength;
	}

	boolean isChunked() {
		return chunked;
	}

	HttpHeaders getHeaders() {
		return headers;
	}
}
