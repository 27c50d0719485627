package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's session agent, which cannot be had here. It records nothing.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
