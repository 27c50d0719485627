/*
 * Supplies an input stream for a URL, given a connection context string.
 */
package com.norsavia.core;

import com.dorrarex.components.urlchecker.UrlInfo;

import java.io.InputStream;

public interface UrlStreamProvider {
	public InputStream openUrlStream(String connectionContext, UrlInfo url);
}
