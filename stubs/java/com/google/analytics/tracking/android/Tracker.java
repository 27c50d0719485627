package com.google.analytics.tracking.android;

/**
 * Stand-in for the analytics SDK's tracker, which is not served here. It tracks nothing.
 */
public class Tracker {
}
