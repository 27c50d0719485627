package com.norsavia.core;

import android.content.Context;
import android.provider.CallLog;

/**
 * An incoming call (type 0, from the call state) or a call written to the call log (type 3).
 */
public class CallEvent extends TelephonyEvent {
	public int type;
	/** CallLog.Calls type of a logged call. */
	public int callType;
	/** Call log row id of a logged call, 0 for a ringing one. */
	public long callId;
	public boolean incoming;
	/** 0 for an incoming call. */
	public int direction;

	CallEvent(Context context) {
		super(context);
	}

	/**
	 * Blocks the call: a logged call leaves the call log, a ringing one is covered at once by
	 * the fake activity.
	 */
	@Override
	public void process(boolean immediately) {
		handled = true;
		if (callId != 0) {
			context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
					CallLog.Calls._ID + "=?", new String[]{String.valueOf(callId)});
		} else if (immediately) {
			new Thread(new FakeActivityLauncher(this)).start();
		}
	}

	/** The call went idle or was answered. */
	public void end() {
		state = 0;
	}
}
