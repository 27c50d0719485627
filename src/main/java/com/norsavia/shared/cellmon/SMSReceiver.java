package com.norsavia.shared.cellmon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.norsavia.core.CallFilter;
import com.norsavia.core.LegacyGsmSmsParser;
import com.norsavia.core.SmsParser;
import com.norsavia.core.SmsParserBase;

/**
 * Hands each received SMS to the call filter; an SMS the filter takes is not passed on.
 */
public class SMSReceiver extends BroadcastReceiver {
	private static CallFilter callFilter;

	public static void setCallFilter(CallFilter filter) {
		callFilter = filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (callFilter == null || extras == null) {
			return;
		}
		SmsParserBase parser = Build.VERSION.SDK_INT < 4 ? new LegacyGsmSmsParser() : new SmsParser();
		parser.parsePdus((Object[]) extras.get("pdus"));
		if (parser.parsed && callFilter.accept(parser.address, parser.body, 0)) {
			abortBroadcast();
		}
	}
}
