package com.norsavia.antivirus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norsavia.core.SdkProvider;

/**
 * Приемник <code>BroadcastReceiver</code>, принимающий интент с сообщением о готовности SDK
 * и запускающий SDK.
 */
public final class StartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only this action starts the SDK. Other broadcasts delivered here are ignored.
        if ("com.avsdk.READY".equals(intent.getAction())) {
            SdkProvider.start();
        }
    }
}
