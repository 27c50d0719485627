package com.norsavia.core;

/**
 * Opens transports to an endpoint.
 */
public interface Connector {
	/** @return the transport, or null when the endpoint cannot be reached. */
	Transport connect(String path, ConnectionListener listener);
}
