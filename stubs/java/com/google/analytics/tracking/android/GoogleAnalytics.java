package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the analytics SDK, which is not served here. It keeps the opt-out flag and sends
 * nothing anywhere.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private boolean mAppOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public void setAppOptOut(boolean optOut) {
        mAppOptOut = optOut;
    }
}
