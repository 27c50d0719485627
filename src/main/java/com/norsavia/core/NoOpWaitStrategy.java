package com.norsavia.core;

import com.norsavia.simwatch.generic.SimWatchImsiProvider;

/**
 * Returns at once without waiting for the SIM.
 */
final class NoOpWaitStrategy implements WaitStrategy {

	@Override
	public void await(SimWatchImsiProvider provider) throws InterruptedException {
	}
}
