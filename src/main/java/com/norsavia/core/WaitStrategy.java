package com.norsavia.core;

import com.norsavia.simwatch.generic.SimWatchImsiProvider;

interface WaitStrategy {
	/**
	 * May block until the SIM is ready; an interrupt ends the wait with InterruptedException.
	 */
	void await(SimWatchImsiProvider provider) throws InterruptedException;
}
