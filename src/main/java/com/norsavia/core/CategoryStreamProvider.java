/*
 * Supplies an input stream for a URL category, given a connection context string.
 */
package com.norsavia.core;

import com.dorrarex.components.urlchecker.UrlCategory;

import java.io.InputStream;

public interface CategoryStreamProvider {
	public InputStream openCategoryStream(String connectionContext, UrlCategory category);
}
