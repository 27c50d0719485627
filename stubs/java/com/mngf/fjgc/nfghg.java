package com.mngf.fjgc;

import android.content.Context;

/**
 * Stand-in for a bundled SDK of unknown purpose, which cannot be had here. It does nothing.
 */
public class nfghg {

    public static void i(Context context, int arg) {
    }
}
