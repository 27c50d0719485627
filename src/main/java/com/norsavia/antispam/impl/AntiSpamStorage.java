package com.norsavia.antispam.impl;

import android.content.Context;

import com.norsavia.shared.iface.ServiceStateStorage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The black and white lists of the call filter. It is serialized whole into the service state.
 */
public class AntiSpamStorage implements Serializable {
    private static final long serialVersionUID = 1L;

    private static AntiSpamStorage sInstance;

    private final List<AntiSpamItem> mBlackList = new ArrayList<AntiSpamItem>();
    private final List<AntiSpamItem> mWhiteList = new ArrayList<AntiSpamItem>();
    private transient Context mContext;
    private transient ServiceStateStorage mStateStorage;

    public AntiSpamStorage(Context context, ServiceStateStorage stateStorage) {
        init(context, stateStorage);
    }

    /** The storage in use, made empty the first time. */
    public static synchronized AntiSpamStorage instance(Context context, ServiceStateStorage stateStorage) {
        if (sInstance == null) {
            sInstance = new AntiSpamStorage(context, stateStorage);
        }
        return sInstance;
    }

    /** Joins a storage read from the service state to its context and becomes the one in use. */
    public synchronized void init(Context context, ServiceStateStorage stateStorage) {
        mContext = context;
        mStateStorage = stateStorage;
        synchronized (AntiSpamStorage.class) {
            sInstance = this;
        }
    }

    /** @param listId {@link AntiSpamItem#BLACK_ITEM} or {@link AntiSpamItem#WHITE_ITEM}. */
    public synchronized Iterator<AntiSpamItem> getIterator(int listId) {
        return new ArrayList<AntiSpamItem>(getList(listId)).iterator();
    }

    public synchronized int getCount(int listId) {
        return getList(listId).size();
    }

    public synchronized void delete(int listId, int position) {
        getList(listId).remove(position);
    }

    private List<AntiSpamItem> getList(int listId) {
        return listId == AntiSpamItem.WHITE_ITEM ? mWhiteList : mBlackList;
    }
}
