package com.norsavia.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import java.util.HashSet;
import java.util.Set;

/**
 * Finds the contacts that hold a number through the contacts provider's phone lookup.
 */
class ModernThreadIdProvider extends ThreadIdProvider {
	@Override
	public Set<Long> queryIds(Context context, String address) {
		HashSet<Long> ids = new HashSet<Long>();
		if (address != null && address.length() != 0) {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
			Cursor cursor = resolver.query(uri, new String[]{PhoneLookup._ID}, null, null, null);
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						ids.add(cursor.getLong(0));
					}
				} finally {
					cursor.close();
				}
			}
		}
		return ids;
	}
}
