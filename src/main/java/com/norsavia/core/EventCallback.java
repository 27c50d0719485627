package com.norsavia.core;

/**
 * A local object that the remote service calls back with events.
 */
public interface EventCallback {
	void handle(Response response, ResultSink resultSink);
}
