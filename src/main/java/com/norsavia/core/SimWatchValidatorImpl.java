package com.norsavia.core;

import com.norsavia.simwatch.SimWatchValidator;

class SimWatchValidatorImpl implements SimWatchValidator {
	final SimWatchThread thread;

	SimWatchValidatorImpl(SimWatchThread thread) {
		this.thread = thread;
	}

	private void checkAlive() throws IllegalStateException {
		// Throws once the watch thread has been interrupted or has ended, so results go only to a
		// live waiter.
		if (thread.owner.watchThread.isInterrupted() || !thread.owner.watchThread.isAlive()) {
			throw new IllegalStateException("SimWatch already stopped");
		}
	}

	@Override
	public void invalidateSimChange() {
		this.checkAlive();
		// notify needs the monitor held, hence the synchronized block here and below.
		synchronized (thread.owner.watchThread) {
			thread.owner.watchThread.interrupt();
		}
	}

	@Override
	public void validateSimChange() {
		this.checkAlive();

		synchronized (thread.owner.watchThread) {
			thread.owner.watchThread.notify();
		}
	}
}
