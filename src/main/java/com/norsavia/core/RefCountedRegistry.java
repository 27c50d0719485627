package com.norsavia.core;

import java.util.HashMap;

public class RefCountedRegistry {

	private HashMap<ObjectKey, RegistryEntry> entries = new HashMap<ObjectKey, RegistryEntry>();
	private RefCountedRegistry parent;

	public RefCountedRegistry() {
	}

	public RefCountedRegistry(RefCountedRegistry parent) {
		this.parent = parent;
	}

	private RegistryEntry findEntry(ObjectKey key) {
		return this.entries.get(key);
	}

	public EventCallback lookup(ObjectKey key) {
		RegistryEntry entry = this.entries.get(key);
		EventCallback result = (entry != null ? entry.value : null);
		return result;
	}

	public void clearAll() {
		this.entries.clear();
	}

	/**
	 * An existing key only gains a reference, and the value is ignored.
	 */
	public void register(ObjectKey key, EventCallback value) {
		RegistryEntry entry = this.findEntry(key);
		if (entry != null) {
			++entry.refCount;
		} else if (this.parent != null) {
			EventCallback parentEventCallback = this.parent.lookup(key);
			if (parentEventCallback != null) {
				entry = new RegistryEntry(this, parentEventCallback);
				this.entries.put(key, entry);
			}
		} else {
			entry = new RegistryEntry(this, value);
			this.entries.put(key, entry);
		}
	}

	/**
	 * Removes the entry whatever its reference count.
	 */
	public void unregister(ObjectKey key) {
		this.entries.remove(key);
	}

	public void registerUnowned(ObjectKey key) {
		this.register(key, null);
	}

	/**
	 * Returns true only when this call drops the count to zero and removes the entry.
	 */
	public boolean release(ObjectKey key) {
		boolean result = false;
		RegistryEntry entry = this.entries.get(key);
		if (entry != null && --entry.refCount == 0) {
			this.entries.remove(key);
			result = true;
		}
		return result;
	}
}
