package com.norsavia.core;

import com.dorrarex.components.urlchecker.UrlCategory;
import com.norsavia.webfilter.WebFilterHandler;

import java.io.InputStream;

/**
 * WebFilterHandler wrapper to retrieve block page data.
 */
final class WebFilterBlockPageProvider implements CategoryStreamProvider {
    private final WebFilterHandler handler;

    /**
     * Constructor
     * @param handler handler providing the block page data
     */
    public WebFilterBlockPageProvider(WebFilterHandler handler) {
        this.handler = handler;
    }

    @Override
    public InputStream openCategoryStream(String url, UrlCategory category) {
        // The category is converted by ordinal first; whatever the handler returns, null included,
        // passes straight through.
        return handler.getBlockPageData(url, UrlCategoryConverter.toWebFilterCategory(category));
    }
}
