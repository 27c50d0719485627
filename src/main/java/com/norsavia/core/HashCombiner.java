package com.norsavia.core;

public class HashCombiner {

	private static int scale(int i) {
		return 37*i;
	}

	/**
	 * Returns 37*hash + i with silent int wraparound; combine(1, 2) is 39.
	 */
	public static int combine(int hash,int i) {
		return scale(hash) + i;
	}
	
}
