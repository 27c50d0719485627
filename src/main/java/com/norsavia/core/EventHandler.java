package com.norsavia.core;

public interface EventHandler {
	int getPriority();
	/**
	 * Returning true stops dispatch to every lower-priority handler.
	 */
	boolean handle(final TelephonyEvent event);
}
