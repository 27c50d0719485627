package com.norsavia.simwatch.generic;

/**
 * The SIM's subscriber identity, and whether it can be read yet.
 */
public interface SimWatchImsiProvider {
	enum State {
		Ready,
		WaitingPIN,
		WaitingReady
	}

	State getState();

	/** The IMSI, or null while it cannot be read. */
	String getImsi();
}
