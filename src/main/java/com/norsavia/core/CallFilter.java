package com.norsavia.core;

public interface CallFilter {
	/**
	 * Decides from both phone numbers and the call direction whether a call is accepted.
	 */
	boolean accept(String localPhoneNumber, String remotePhoneNumber, int direction);
}
