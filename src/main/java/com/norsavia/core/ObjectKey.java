package com.norsavia.core;

/**
 * The id of an object in a registry, and whether it lives on this side.
 */
public final class ObjectKey {
	final int id;
	final boolean local;

	public ObjectKey(int id, boolean local) {
		this.id = id;
		this.local = local;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ObjectKey && ((ObjectKey) other).id == id && ((ObjectKey) other).local == local;
	}

	@Override
	public int hashCode() {
		return local ? id : -id;
	}
}
