package com.norsavia.core;

import com.norsavia.simwatch.SimWatchValidator;

class SimWatchThread extends Thread {
	final SimWatchService owner;
	private SimWatchValidator validator;

	SimWatchThread(SimWatchService owner) {
		this.validator = new SimWatchValidatorImpl(this);
		this.owner = owner;
	}

	@Override
	public void run() {
		// Runs the check on this thread, passing a validator that reports back to the owner's
		// watch thread.
		this.owner.simWatch.validateSimChange(this.validator);
	}
}
