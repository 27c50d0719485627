package com.norsavia.core;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;

/**
 * Dispatches only the first row of MESSAGE_URI as a type-2 event; ids are not tracked, so one row
 * can be reported more than once.
 */
class MessageObserver extends ContentObserver {
	final TelephonyMonitor service;

	public MessageObserver(TelephonyMonitor service) {
		super(null);
		this.service = service;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		
		if (!selfChange) {
			Cursor c = service.context.getContentResolver().query(
					MessageUris.MESSAGE_URI, null, null, null, null); 
			

			if (c.moveToFirst()) {
				SmsEvent event = new SmsEvent(service.context);
				
				event.threadId = c.getLong(c.getColumnIndex("thread_id"));
				event.address = c.getString(c.getColumnIndex("address"));
				event.type = 2;
				event.body = c.getString(c.getColumnIndex("body"));
				
				service.dispatch(event);
				
				// When a handler took the event and the second row is unread, every SMS in that
				// second row's thread is marked read.
				if (event.isHandled()) {
					if (c.moveToNext()) {
						int read = c.getInt(c.getColumnIndex("read"));
						if (read == 0) {
							long threadId = c.getLong(c.getColumnIndex("thread_id"));
							
							ContentValues values = new ContentValues();
							values.put("read", 1);
				        	service.context.getContentResolver().update(MessageUris.SMS_URI, values, "thread_id=" + threadId, null);

						}
					}
				}
				c.close();
			}			
		}
	}
}
