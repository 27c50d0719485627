package com.pelbetec.ant.report;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.pelbetec.ant.firewall.adapter.UnknowSenderSmsInfo;
import com.pelbetec.ant.http.MoboHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports SMS to the server off the UI thread: type "1" is spam the user reported, "2" an
 * intercepted SMS the user restored.
 */
public class SmsPoster {

	private static final String URL = "http://server.example/android/reportSms.htm";

	public static void upload(UnknowSenderSmsInfo info, String type) {
		List<UnknowSenderSmsInfo> infos = new ArrayList<UnknowSenderSmsInfo>();
		infos.add(info);
		upload(infos, type);
	}

	public static void upload(List<UnknowSenderSmsInfo> infos, final String type) {
		final List<UnknowSenderSmsInfo> copy = new ArrayList<UnknowSenderSmsInfo>(infos);
		new Thread() {
			@Override
			public void run() {
				for (UnknowSenderSmsInfo info : copy) {
					Map<String, String> form = new HashMap<String, String>();
					form.put("type", type);
					form.put("address", info.address);
					form.put("date", info.date);
					form.put("body", info.body);
					try {
						MoboHttpClient.getInstance().executePostHttp(URL, form);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/** True when a contact holds the number. */
	public static boolean isInContact(Context context, String number) {
		if (TextUtils.isEmpty(number)) {
			return false;
		}
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cur = context.getContentResolver().query(uri, new String[] { PhoneLookup._ID }, null, null, null);
		if (cur == null) {
			return false;
		}
		try {
			return cur.moveToFirst();
		} finally {
			cur.close();
		}
	}
}
