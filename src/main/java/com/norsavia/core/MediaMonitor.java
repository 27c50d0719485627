package com.norsavia.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.PatternMatcher;

/**
 * Process-wide singleton; only the first register call has any effect, later contexts are ignored.
 */
public class MediaMonitor {
	private static MediaMonitor instance = null;

	private Context context = null;
	private MediaReceiver receiver = new MediaReceiver(this);

	public static synchronized MediaMonitor getInstance() {
		if (instance == null)
			instance = new MediaMonitor();
		
		return instance;
	}
	
	private MediaMonitor() {
	}
	
	/**
	 * The media filter matches only the external storage root path. If registration returns an
	 * intent, it is dispatched at once so listeners learn the current state.
	 */
	public synchronized void register(Context context) {
		if (this.context == null) {
			this.context = context;
			
			IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
			filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			filter.addAction(Intent.ACTION_MEDIA_REMOVED);
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addDataScheme("file");
			filter.addDataAuthority("*", null);
			filter.addDataPath(Environment.getExternalStorageDirectory().getAbsolutePath(), PatternMatcher.PATTERN_LITERAL);
			
			Intent intent = this.context.registerReceiver(receiver,filter);
			// Registered separately because screen-on intents carry no data and would never match
			// the file-scheme filter.
			IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			this.context.registerReceiver(receiver, screenFilter);
			
			if (intent != null) {
				receiver.dispatch(intent);
			}
		}
	}

	public void addListener(MediaEventListener listener) {
		receiver.addListener(listener);
	}
	
	public void removeListener(MediaEventListener listener) {
		receiver.removeListener(listener);
	}
	
	@Override
	protected void finalize() {
		// Unregisters only if register ran.
		if (context != null)
			context.unregisterReceiver(receiver);
	}

}
