package com.norsavia.core;

import android.database.ContentObserver;

class SecondaryContentObserver extends ContentObserver {
    final ProxyController owner;

    SecondaryContentObserver(ProxyController owner) {
        super(null);
        this.owner = owner;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!selfChange)
            ProxyController.syncSecondarySettings(owner, owner.context.getContentResolver(),
                    owner.getSecondaryUri());
    }
}
