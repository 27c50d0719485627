/*
 * Contract for objects that read their state from, and write it to, byte streams.
 */
package com.norsavia.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamStorage {
	public void load(InputStream stream) throws IOException;
	public void save(OutputStream stream) throws IOException;
}
