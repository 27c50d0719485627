package com.norsavia.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityReceiver extends BroadcastReceiver {
    final ProxyController owner;

    ConnectivityReceiver(ProxyController owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new ConnectivityCheckThread(this, intent.getAction(), context).start();
    }
}
