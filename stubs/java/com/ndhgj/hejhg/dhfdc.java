package com.ndhgj.hejhg;

import android.app.Application;

/**
 * Stand-in for the ad SDK's Application base class, which cannot be had here. It adds nothing to
 * {@link Application}.
 */
public class dhfdc extends Application {
}
