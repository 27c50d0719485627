package com.pelbetec.ant.firewall.core;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelbetec.ant.firewall.db.FirewallBlackListManager;
import com.pelbetec.ant.firewall.db.FirewallRecordManager;
import com.pelbetec.ant.utils.SharedPreferenceUtil;

/**
 * Ends incoming calls from blacklisted numbers, logs them in the firewall, and takes each one out
 * of the phone's call log once the phone has written it there.
 */
public class FirewallTelephonyListener extends PhoneStateListener {

	/** Tells an open firewall screen to reload its lists. */
	public static final String ACTION_REFRESH = "com.pelbetec.ant.REFRESH_INTERCEPT_SMS_CALL";

	/** The phone writes the ended call to its log after the call goes idle. */
	private static final long CALLLOG_DELETE_DELAY = 3000;

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public FirewallTelephonyListener(Context context) {
		mContext = context;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state != TelephonyManager.CALL_STATE_RINGING || TextUtils.isEmpty(incomingNumber)) {
			return;
		}
		FirewallBlackListManager.FirewallRule rule = FirewallBlackListManager.macthRuleUserBlackList(incomingNumber);
		if (rule == null) {
			return;
		}
		TelecomManager telecom = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
		telecom.endCall();

		FirewallRecordManager.open(mContext);
		FirewallRecordManager.addCallFirewallLog(incomingNumber, rule);
		final String number = incomingNumber;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only the call just ended, the newest from that number, leaves the phone's log.
				Cursor c = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls._ID },
						CallLog.Calls.NUMBER + "=?", new String[] { number }, CallLog.Calls.DATE + " DESC");
				if (c != null) {
					if (c.moveToFirst()) {
						FirewallRecordManager.deleteCallLogFromSystem(CallLog.Calls._ID + "=?", new String[] { c.getString(0) });
					}
					c.close();
				}
			}
		}, CALLLOG_DELETE_DELAY);

		int count = SharedPreferenceUtil.getKeyInt(SharedPreferenceUtil.NEW_UNREAD_CALLLOG_NUMBER, 0) + 1;
		SharedPreferenceUtil.putKeyInt(SharedPreferenceUtil.NEW_UNREAD_CALLLOG_NUMBER, count);
		SharedPreferenceUtil.putKeyBoolean(SharedPreferenceUtil.MAIN_ACTIVITY_UNREAD_FLAG, true);
		FirewallNotication.sendBlockCallNotification(mContext, rule, true, count);
		mContext.sendBroadcast(new Intent(ACTION_REFRESH));
	}
}
