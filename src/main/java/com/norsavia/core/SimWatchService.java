package com.norsavia.core;

import com.norsavia.simwatch.SimWatchValidator;

/**
 * Watches for a changed SIM: the watch thread waits while the application's check runs on a
 * {@link SimWatchThread} and answers through a validator.
 */
public class SimWatchService {
	/** The application's check of a SIM change. */
	public interface SimWatch {
		void validateSimChange(SimWatchValidator validator);
	}

	final SimWatch simWatch;
	final Thread watchThread;

	public SimWatchService(SimWatch simWatch, Thread watchThread) {
		this.simWatch = simWatch;
		this.watchThread = watchThread;
	}
}
