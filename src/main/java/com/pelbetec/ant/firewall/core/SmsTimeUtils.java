package com.pelbetec.ant.firewall.core;

import android.content.Context;
import android.telephony.SmsMessage;

/**
 * The time stored for an intercepted SMS.
 */
public class SmsTimeUtils {

	/** The service centre's time stamp of the SMS, or now when it carries none. */
	public static long getTimeStamps(Context context, SmsMessage sms) {
		long time = sms.getTimestampMillis();
		return time > 0 ? time : System.currentTimeMillis();
	}
}
