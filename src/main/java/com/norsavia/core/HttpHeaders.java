/*
 * Parses header lines up to the blank line into an insertion-ordered map, and writes them back in
 * the same order followed by a blank line.
 */
package com.norsavia.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

class HttpHeaders {
	private final static byte[] CRLF = "\r\n".getBytes();
	private Map<String, String> headers;

	HttpHeaders(InputStream input) throws IOException {
		headers = new LinkedHashMap<String, String>();

		String header = StreamUtils.readLine(input);
		// A line without a colon stops parsing, and that line is consumed and dropped. A repeated
		// name keeps only its last value.
		while (header != null && header.length() > 0) {
			int idx = header.indexOf(':');
			if (idx == -1) {
				break;
			} else {
				// Only the first colon splits the line. Example: "Host:  a.b:80" gives "Host" and
				// "a.b:80". Lookups by name are case-sensitive.
				String name = header.substring(0, idx).trim();
				String value = header.substring(idx + 1).trim();

				headers.put(name, value);
			}

			header = StreamUtils.readLine(input);
		}
	}

	void writeTo(OutputStream output) throws IOException {
		for (String key : headers.keySet()) {
			output.write((key + ": " + headers.get(key)).getBytes());
			output.write(CRLF);
		}
		output.write(CRLF);
	}

	boolean hasHeader(String name) {
		return headers.containsKey(name);
	}

	String getHeader(String name) {
		return headers.get(name);
	}

	String removeHeader(String name) {
		return headers.remove(name);
	}
}
