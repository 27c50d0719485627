/*
 * Registers and unregisters StreamStorage objects; either call may throw IOException.
 */
package com.norsavia.core;

import java.io.IOException;

public interface StorageRegistry {
	public void register(StreamStorage storage) throws IOException;
	public void unregister(StreamStorage storage) throws IOException;
}
