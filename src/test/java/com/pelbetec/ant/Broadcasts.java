package com.pelbetec.ant;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

/** Delivers a system broadcast as the system does, to the receivers that the manifest declares for it. */
public class Broadcasts {

    public static void deliver(Intent intent) throws Exception {
        for (ResolveInfo receiver : RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance())
                    .onReceive(RuntimeEnvironment.getApplication(), intent);
        }
    }
}
