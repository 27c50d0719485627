package com.norsavia.core;

/**
 * Told when a transport is lost.
 */
public interface ConnectionListener {
	void disconnect(Transport transport);
}
