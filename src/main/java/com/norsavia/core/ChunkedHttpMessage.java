/*
 * Relays an HTTP message from its buffered input to an output. A chunked body is re-sent chunk by
 * chunk. Any other body is copied by Content-Length, or until the input ends.
 */
package com.norsavia.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ChunkedHttpMessage extends HttpMessage {
	ChunkedHttpMessage(InputStream input) throws IOException {
		super(input);
	}

	/**
	 * Parses one hex size line and writes it back without padding. Example: " 1A " is written as
	 * "1a" and returns 26. A non-hex line becomes an IOException.
	 */
	private int writeChunkSize(OutputStream output) throws IOException {
		String chunkSizeHeader = StreamUtils.readLine(getInput());
		try {
			int size = Integer.parseInt(chunkSizeHeader.trim(), 16);

			output.write(Integer.toHexString(size).getBytes());
			output.write(CRLF);

			return size;
		} catch (NumberFormatException e) {
			throw new IOException("Invalid chunk size");
		}
	}

	@Override
	void writeTo(OutputStream output) throws IOException {
		super.writeTo(output);

		if (isChunked()) {
			InputStream input = getInput();

			int size = writeChunkSize(output);
			// A size of 0 marks the last chunk, after which only trailer headers follow.
			while (size > 0) {
				// transfer as many bytes as in chunk
				StreamUtils.copyStreamLimited(input, output, size);
				StreamUtils.readLine(input); // skipping CRLF

				output.write(CRLF);
				size = writeChunkSize(output);
			}

			// consuming trailer and resending
			HttpHeaders trailer = new HttpHeaders(input);
			// HttpHeaders reads up to the blank line, and writeTo re-emits the headers plus that
			// blank line, which ends the message.
			trailer.writeTo(output);
		} else {
			// -1 means there was no Content-Length header, so the body runs until the input ends.
			// 0 copies nothing.
			int size = getContentLength();

			if (size > 0)
				StreamUtils.copyStreamLimited(getInput(), output, getContentLength());
			else if (size != 0)
				StreamUtils.copyStream(getInput(), output);
		}
	}

}
