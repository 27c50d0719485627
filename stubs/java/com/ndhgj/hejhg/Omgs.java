package com.ndhgj.hejhg;

import android.content.Context;

/**
 * Stand-in for the ad SDK's entry point, which cannot be had here. It shows no ads and contacts
 * no server.
 */
public class Omgs {

    public static void initInfo(Context context, String appId) {
    }
}
