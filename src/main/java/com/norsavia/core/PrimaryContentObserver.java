package com.norsavia.core;

import android.database.ContentObserver;

class PrimaryContentObserver extends ContentObserver {
    final ProxyController owner;

    PrimaryContentObserver(ProxyController owner) {
        super(null);
        this.owner = owner;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!selfChange && owner.settingsEnabled)
            ProxyController.syncPrimarySettings(owner, owner.context.getContentResolver(), owner.getPrimaryUri());
    }
}
