/*
 * Provides an in-memory bitmap cache on top of LruCache that stores weak references. A bitmap can
 * therefore be garbage-collected once nothing else holds it, and get then returns null even though
 * the key is still present. sizeOf is not overridden, so maxSize limits the number of entries, not
 * bytes.
 */
package com.pelbetec.ant.bitmaploader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Map;

public class BitmapCache implements MemoryCache<String, Bitmap> {
	private LruCache<String, Reference<Bitmap>> mImageCache;

	public BitmapCache(int maxSize) {
		mImageCache = new LruCache<String, Reference<Bitmap>>(maxSize);
	}

	@Override
	public boolean put(String key, Bitmap value) {
		// This always reports success and replaces any bitmap already stored under the key.
		mImageCache.put(key, createReference(value));
		return true;
	}

	@Override
	public Bitmap get(String key) {
		Reference<Bitmap> reference = mImageCache.get(key);
		// Returns null both for a missing key and for a bitmap that has been collected.
		return reference != null ? reference.get() : null;
	}

	@Override
	public void remove(String key) {
		mImageCache.remove(key);
	}

	@Override
	public Collection<String> keys() {
		// Returns the keys of a snapshot copy, so later puts and evictions do not change the
		// returned collection.
		return mImageCache.snapshot().keySet();
	}

	@Override
	public void clear() {
		mImageCache.evictAll();
	}

	/**
	 * Subclasses can override this to store a different kind of reference.
	 */
	protected Reference<Bitmap> createReference(Bitmap value) {
		return new WeakReference<Bitmap>(value);
	}

	public final synchronized Map<String,Reference<Bitmap>> snapshot(){
		return mImageCache.snapshot();
	}
	
	public int maxSize(){
		return mImageCache.maxSize();
	}
}
