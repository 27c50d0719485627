package com.dorrarex.components.urlchecker;

/**
 * A URL that the web filter checks.
 */
public class UrlInfo {
    public String url;
}
