package com.norsavia.core;

import android.content.Context;

import java.io.File;
import java.util.Hashtable;

/**
 *  Persistent values store.
 */
class PersistentStore {
    private Hashtable<String, String> entries;
    final ProxyController owner;

    PersistentStore(ProxyController owner) {
        this.owner = owner;
        loadEntries();
    }

    private synchronized void loadEntries() {
        entries = (Hashtable<String, String>) ObjectStore.load(getStorageFile());
        if (entries==null)
            entries = new Hashtable(); // defaults
    }

    private synchronized File getStorageFile() {
        File dir = owner.context.getDir("", Context.MODE_PRIVATE);
        return new File(dir, "wfapnbak");
    }

    synchronized PersistentStore putInt(String key, int value) {
        entries.put(key, String.valueOf(value));
        return this;
    }

    synchronized PersistentStore putString(String key, String value) {
        entries.put(key, value);
        return this;
    }

    synchronized void save() {
        ObjectStore.save(getStorageFile(), entries);
    }

    synchronized int getInt(String key, int defValue) {
        int value = defValue;
        String sValue = entries.get(key);
        if (sValue!=null) {
            try {value = Integer.valueOf(sValue);}
            catch (NumberFormatException nfe) { }
        }
        return value;
    }

    synchronized String getString(String key, String defValue) {
        String value = entries.get(key);
        return value!=null?value:defValue;
    }
}
