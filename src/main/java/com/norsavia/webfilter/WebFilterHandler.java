package com.norsavia.webfilter;

import java.io.InputStream;

/**
 * The application's side of the web filter: the page shown in place of a blocked URL.
 */
public interface WebFilterHandler {
    InputStream getBlockPageData(String url, UrlCategory category);
}
