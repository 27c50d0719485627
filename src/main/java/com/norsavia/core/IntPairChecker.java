package com.norsavia.core;

public interface IntPairChecker {
	/**
	 * Tests a pair of ints and reports whether it passes.
	 */
	boolean check(int first, int second);
}
