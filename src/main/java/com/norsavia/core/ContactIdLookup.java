package com.norsavia.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;

import java.util.HashSet;
import java.util.Set;

class ContactIdLookup extends ThreadIdProvider {

	@Override
	public Set<Long> queryIds(Context context, String query) {
		// A null or empty normalized number yields an empty set without a query.
		String normalizedQuery = PhoneNumbers.normalize(query);
		HashSet<Long> ids = new HashSet<Long>();
		if (normalizedQuery != null && normalizedQuery.length() != 0) {
			HashSet<String> keys = new HashSet<String>();
			keys.add(normalizedQuery);
			StringBuffer buffer = PhoneNumbers.buildSelection("number_key", keys);
			ContentResolver resolver = context.getContentResolver();
			// Column 0 is "person", so the set holds contact ids and duplicates collapse.
			Cursor cursor = resolver.query(Contacts.Phones.CONTENT_URI, new String[]{"person", "number_key"}, buffer.toString(), null, null);
			try {
				if (cursor.moveToFirst()) {
					do {
						ids.add(cursor.getLong(0));
					} while (cursor.moveToNext());
				}
			} finally {
				// Closed in finally so the cursor is released even if reading fails.
				cursor.close();
			}
		}
		return ids;
	}
}
