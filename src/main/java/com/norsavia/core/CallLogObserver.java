package com.norsavia.core;

import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.CallLog;

import java.util.HashSet;

/**
 * Reports call-log rows whose _id was absent from the previous query as type-3 events.
 */
class CallLogObserver extends ContentObserver {
	final TelephonyMonitor service;
	private HashSet<Long> knownCallIds;
	
	public CallLogObserver(TelephonyMonitor service) {
		super(null);
		this.service = service;
	}

	public synchronized void snapshot() {
        // Synchronized with onChange so the id set is not swapped mid-scan. A null cursor leaves
        // the set empty, so the next change reports every row.
        knownCallIds = new HashSet<Long>();

		Cursor cursor = service.context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, null, null, null, null);
		
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
			        do {
						long id = cursor.getLong(cursor.getColumnIndex("_id"));
						knownCallIds.add(id);
			        } while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
	}
	
	@Override
	public synchronized void onChange(boolean selfChange) {
		super.onChange(selfChange);
		
		// Changes made by this observer's own process are ignored.
		if (!selfChange) {
			Cursor c = service.context.getContentResolver().query(
					CallLog.Calls.CONTENT_URI, null, null, null, null);
			
			HashSet<Long> callIds = new HashSet<Long>();
			try {
				if (c.moveToFirst()) {
			        do {
			        	long id = c.getLong(c.getColumnIndex("_id"));
			        	
			        	callIds.add(id);
			        
			        	if (!knownCallIds.contains(id)) {

			        		CallEvent event = new CallEvent(service.context);
			        		event.type = 3;
			        		event.address = c.getString(c.getColumnIndex("number"));
			        		event.callType = c.getInt(c.getColumnIndex("type"));
			        		event.callId = id;
			        		service.dispatch(event);
			        	}
			        } while(c.moveToNext());
				}
			} finally {
				// Runs even if a handler throws; rows not yet read are then missing from the set
				// and are reported again on the next change. Deleted rows drop out.
				knownCallIds = callIds;
				c.close();
			}
		}
	}	
}
