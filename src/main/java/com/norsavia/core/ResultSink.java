package com.norsavia.core;

/**
 * Takes what an event callback made of an event.
 */
public interface ResultSink {
	void deliver(Object result);
}
