package com.norsavia.core;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The two directions of one connection.
 */
class StreamPair {
	private final InputStream input;
	private final OutputStream output;

	StreamPair(InputStream input, OutputStream output) {
		this.input = input;
		this.output = output;
	}

	InputStream getInput() {
		return input;
	}

	OutputStream getOutput() {
		return output;
	}
}
