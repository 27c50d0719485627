/*
 * Keeps one process-wide set of URL categories. getInstance creates it once and registers it with
 * a StorageRegistry, so the set can be persisted through load and save using Java serialization.
 * findByMask returns a category that shares any bit with a mask. add, remove, replaceAll and clear
 * edit the set while holding a lock on the set itself. release unregisters the store.
 */
package com.norsavia.core;

import com.dorrarex.components.urlchecker.UrlCategory;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

public class CategoryStore implements StreamStorage {
	private HashSet<UrlCategory> categories;
	private static CategoryStore instance;

	private StorageRegistry registry;

	private CategoryStore(StorageRegistry registry) {
		this.registry = registry;
		try {
			this.registry.register(this);
		} catch (IOException e) {
		}

		// Only register can have filled the set by this point, through load. An empty set is
		// created only if it did not.
		if (categories == null) {
			categories = new HashSet<UrlCategory>();
		}
	}

	/**
	 * Only the first call's registry is used. Later calls return the existing store and ignore
	 * their argument.
	 */
	public static synchronized CategoryStore getInstance(StorageRegistry registry) {
		if (instance == null)
			instance = new CategoryStore(registry);

		return instance;
	}

	private boolean matches(long mask, UrlCategory category) {
		// Example: mask 0b0110 and category mask 0b0100 share a bit, so they match. Category mask
		// 0b0001 does not match.
		return (category.getMask() & mask) != 0;
	}

	/**
	 * HashSet iteration order is unspecified, so if several categories overlap the mask, which one
	 * is returned is not fixed. Returns null when none match, and always when the mask is 0.
	 */
	public synchronized UrlCategory findByMask(long mask) {
		synchronized (categories) {
			for (UrlCategory urlCategory : categories) {
				if (matches(mask, urlCategory)) {
					return urlCategory;
				}
			}
		}

		return null;
	}

	public void release() {

		try {
			this.registry.unregister(this);
		} catch (IOException e) {
		}
	}

	public void add(UrlCategory category) {
		synchronized (categories) {
			categories.add(category);
		}
	}

	@Override
	public void load(InputStream stream) throws IOException {
		categories = null;
		if (stream != null) {
			ObjectInputStream in = new ObjectInputStream(stream);
			try {
				// Reads back the single HashSet written by save. A ClassNotFoundException is
				// printed and leaves the field null, so the check below substitutes an empty set.
				categories = (HashSet<UrlCategory>) in.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			in.close();

			if (categories == null) {
				categories = new HashSet<UrlCategory>();
			}
		}
	}

	@Override
	public void save(OutputStream stream) throws IOException {
		// Closing the ObjectOutputStream afterwards also closes the caller's stream.
		ObjectOutputStream out = new ObjectOutputStream(stream);
		synchronized (categories) {
			out.writeObject(categories);
		}

		out.close();
	}

	/**
	 * Clears first, so a null array leaves the store empty. Elements that are equal to each other
	 * collapse into one.
	 */
	public void replaceAll(UrlCategory[] incoming) {
		synchronized (categories) {
			categories.clear();

			if (incoming != null) {
				for (int i = 0, e = incoming.length; i < e; i++) {
					categories.add(incoming[i]);
				}
			}
		}
	}

	public void clear() {
		synchronized (categories) {
			categories.clear();
		}
	}

	public void remove(UrlCategory category) {
		synchronized (categories) {
			categories.remove(category);
		}
	}

	public boolean isEmpty() {
		synchronized (categories) {
			return categories.isEmpty();
		}
	}

	/**
	 * HashSet.clone is a shallow copy taken under the lock, so callers can iterate it without
	 * locking. The UrlCategory objects themselves are shared.
	 */
	public Set<UrlCategory> copy() {
		synchronized (categories) {
			return (Set<UrlCategory>) categories.clone();
		}
	}
}
