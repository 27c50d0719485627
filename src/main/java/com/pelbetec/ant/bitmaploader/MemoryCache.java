package com.pelbetec.ant.bitmaploader;

import java.util.Collection;

/**
 * {@link MemoryCache} 内存缓存，可存储任何数据类型
 */

public interface MemoryCache<K, V> {
	/** 添加 */
	public boolean put(K key, V value);

	/** 获取 */
	public V get(K key);

	/** 移除 */
	public void remove(K key);

	/** 存储的键集合 */
	public Collection<K> keys();

	/** 清除 */
	public void clear();
}
