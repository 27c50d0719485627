package com.norsavia.core;

import java.util.HashMap;

/**
 * The keys of the exported callback handles.
 */
class CallbackRegistry {
	private final HashMap<ObjectHandle, ObjectKey> keys = new HashMap<ObjectHandle, ObjectKey>();

	synchronized void add(CallbackHandle handle, ObjectKey key) {
		keys.put(handle, key);
	}

	synchronized void remove(ObjectHandle handle) {
		keys.remove(handle);
	}

	synchronized ObjectKey find(ObjectHandle handle) {
		return keys.get(handle);
	}

	synchronized void clear() {
		keys.clear();
	}
}
