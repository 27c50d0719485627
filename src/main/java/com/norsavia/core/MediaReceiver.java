package com.norsavia.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

class MediaReceiver extends BroadcastReceiver {
	final MediaMonitor monitor;
	
	private Set<MediaEventListener> listeners = new HashSet<MediaEventListener>();

	MediaReceiver(MediaMonitor monitor) {
		this.monitor = monitor;
	}
	
	/**
	 * Maps the action to availability; actions not listed are dropped. Any exception, including
	 * one from a listener, is printed and swallowed, and the remaining listeners miss that intent.
	 */
	public void dispatch(Intent intent) {
		try {
		boolean available = false;
		if (intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL) ||
				intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED) ||
				intent.getAction().equals(Intent.ACTION_MEDIA_EJECT) ||
				intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			available = false;
		} else 	if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
			available = true;
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			available = true;
		}else {
			return;
		}
		
		synchronized(listeners) {
			// Listeners run while the set is locked, so adds and removes from other threads wait
			// until dispatch ends.
			for (MediaEventListener listener : listeners)
				listener.onMediaEvent(available, intent);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		dispatch(intent);
	}

	public void addListener(MediaEventListener listener) {
		// Null listeners are ignored; the set makes repeated adds a no-op.
		if (listener != null)
			synchronized(listeners) {
				listeners.add(listener);
			}
	}
	
	public void removeListener(MediaEventListener listener) {
		synchronized(listeners) {
			listeners.remove(listener);
		}
	}
}
