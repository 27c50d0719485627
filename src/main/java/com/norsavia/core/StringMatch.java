package com.norsavia.core;

public final class StringMatch {		
	/**
	 * Lowercases with the default locale; null arguments throw.
	 */
	public static boolean containsIgnoreCase(String where, String what) {
		return where.toLowerCase().contains(what.toLowerCase());
	}
	
}
