package com.norsavia.core;

public interface ProcessRule {
	/**
	 * Rules live in a HashSet, so equals and hashCode decide what counts as a duplicate.
	 */
	public boolean matches(String name); 
	public String getPattern();
}
