package com.norsavia.core;

/**
 * A local object exported to the remote side, known there by its id.
 */
public interface ObjectHandle {
	int getId();

	/** The remote side no longer needs the object. */
	void release();
}
