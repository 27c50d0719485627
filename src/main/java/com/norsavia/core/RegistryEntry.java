package com.norsavia.core;

class RegistryEntry {
	final RefCountedRegistry owner;
	public EventCallback value;
	public int refCount;

	public RegistryEntry(RefCountedRegistry owner, EventCallback value) {
		this.owner = owner;
		this.value = value;
		// Starts at 1, so the first release removes the entry.
		this.refCount = 1;
	}
}
