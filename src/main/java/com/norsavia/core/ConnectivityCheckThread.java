package com.norsavia.core;

import android.content.Context;
import android.net.ConnectivityManager;

class ConnectivityCheckThread extends Thread {
    final ConnectivityReceiver receiver;
    final String action;
    final Context context;

    ConnectivityCheckThread(ConnectivityReceiver receiver, String action, Context context) {
        this.receiver = receiver;
        this.action = action;
        this.context = context;
    }

    @Override
    public void run() {
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (ProxyController.isWifiConnected(cm.getActiveNetworkInfo())) {
                PersistentStore store = new PersistentStore(receiver.owner);
                receiver.owner.applySettings(store, false, false, null);
            }
        }
    }
}
