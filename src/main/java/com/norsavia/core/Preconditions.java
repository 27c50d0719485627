package com.norsavia.core;

final class Preconditions {
	/**
	 * Throws IllegalArgumentException rather than NullPointerException and returns the argument
	 * for inline use.
	 */
	static <T> T requireNonNull(T reference) throws IllegalArgumentException {
		if (reference == null) {
			throw new IllegalArgumentException("Argument cannot be null");
		}
		return reference;
	}
}
