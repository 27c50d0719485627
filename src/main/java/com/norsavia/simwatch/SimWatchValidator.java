package com.norsavia.simwatch;

/**
 * The answer of the application's check of a SIM change.
 */
public interface SimWatchValidator {
	/** The change is not accepted. */
	void invalidateSimChange();

	/** The change is accepted. */
	void validateSimChange();
}
