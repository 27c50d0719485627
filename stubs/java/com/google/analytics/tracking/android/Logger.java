package com.google.analytics.tracking.android;

/**
 * Stand-in for the analytics SDK's logger type, which is not served here.
 */
public interface Logger {

    enum LogLevel { VERBOSE, INFO, WARNING, ERROR }
}
