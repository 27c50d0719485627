package com.norsavia.core;

/**
 * One side of a remote object connection: the broker, or the proxy of the service it connected.
 */
public interface RemoteEndpoint {
}
