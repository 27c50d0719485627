package com.norsavia.core;

import android.database.ContentObserver;
import android.database.Cursor;

import java.util.HashSet;

/**
 * Reports SMS rows whose _id was absent from the previous query as type-1 events with thread,
 * address, body and date.
 */
class SmsObserver extends ContentObserver {
	final TelephonyMonitor service;
	private HashSet<Long> knownSmsIds;

	public SmsObserver(TelephonyMonitor service) {
		super(null);
		this.service = service;
	}

	/**
	 * Saves a snapshot of the current set of SMS-es so that further changes
	 * could be detected.
	 */
	public synchronized void snapshot() {
		// A null cursor leaves the set empty, so the next change reports every existing row.
		knownSmsIds = new HashSet<Long>();

		Cursor cursor = service.context.getContentResolver().query(
				MessageUris.SMS_URI, null, null, null, null);

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						long id = cursor.getLong(cursor.getColumnIndex("_id"));
						
						knownSmsIds.add(id);

					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}

	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);

		// Changes made by this observer's own process are ignored.
		if (!selfChange) {
			Cursor c = service.context.getContentResolver().query(
					MessageUris.SMS_URI, null, null, null, null);

			HashSet<Long> smsIds = new HashSet<Long>();

			try {
				if (c.moveToFirst()) {
					do {
						long id = c.getLong(c.getColumnIndex("_id"));

						smsIds.add(id);

						if (!knownSmsIds.contains(id)) {
							SmsEvent smsEvent = new SmsEvent(service.context);

							smsEvent.threadId = c.getLong(c.getColumnIndex("thread_id"));
							smsEvent.address = c.getString(c.getColumnIndex("address"));
							smsEvent.type = 1;
							smsEvent.body = c.getString(c.getColumnIndex("body"));
							smsEvent.date = c.getLong(c.getColumnIndex("date"));

							service.dispatch(smsEvent);
						}
					} while (c.moveToNext());
				}
			} finally {
				// Runs even if a handler throws, so unread rows count as new next time.
				knownSmsIds = smsIds;
				c.close();
			}
		}
	}
}
