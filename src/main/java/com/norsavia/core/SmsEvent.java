package com.norsavia.core;

import android.content.Context;

/**
 * An SMS: received (type 0), written to the SMS provider (type 1) or seen in the inbox (type 2).
 */
public class SmsEvent extends TelephonyEvent {
	public int type;
	public long threadId;
	public String body;
	public long date;
	/** 0 for an incoming SMS, 1 for an outgoing one. */
	public int direction;

	SmsEvent(Context context) {
		super(context);
	}

	/** Blocks the SMS: one already in the provider is deleted from it. */
	@Override
	public void process(boolean immediately) {
		handled = true;
		if (type != 0 && immediately) {
			context.getContentResolver().delete(MessageUris.SMS_URI, "address=? AND body=?",
					new String[]{address, body});
		}
	}
}
