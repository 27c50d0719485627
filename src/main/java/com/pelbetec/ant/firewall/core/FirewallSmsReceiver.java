package com.pelbetec.ant.firewall.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.pelbetec.ant.firewall.db.FirewallBlackListManager;
import com.pelbetec.ant.firewall.db.FirewallBlackListManager.FirewallRule;
import com.pelbetec.ant.firewall.db.FirewallRecordManager;
import com.pelbetec.ant.firewall.db.FirewallSystemRuleManager;
import com.pelbetec.ant.utils.SharedPreferenceUtil;

/**
 * Blocks SMS, MMS notifications and WAP pushes: a sender on the user's blacklist, or, with
 * intelligent interception on, a sender or text that the rule database marks as spam. A blocked
 * message is logged, counted, notified and not passed on.
 */
public class FirewallSmsReceiver extends BroadcastReceiver {

	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private static final String WAP_PUSH_RECEIVED = "android.provider.Telephony.WAP_PUSH_RECEIVED";
	private static final String MIME_MMS = "application/vnd.wap.mms-message";
	private static final String MIME_SI = "application/vnd.wap.sic";

	@Override
	public void onReceive(Context context, Intent intent) {
		FirewallRecordManager.open(context);
		if (SMS_RECEIVED.equals(intent.getAction())) {
			onSms(context, intent);
		} else if (WAP_PUSH_RECEIVED.equals(intent.getAction())) {
			byte[] data = intent.getByteArrayExtra("data");
			if (data == null) {
				return;
			}
			if (MIME_MMS.equals(intent.getType())) {
				onMms(context, new FirewallMMSDecode(data).DecodeInfo());
			} else if (MIME_SI.equals(intent.getType())) {
				onServiceIndication(context, FirewallWappushDecode.GetWappushContent(data));
			}
		}
	}

	private void onSms(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		Object[] pdus = extras == null ? null : (Object[]) extras.get("pdus");
		if (pdus == null || pdus.length == 0) {
			return;
		}
		String format = intent.getStringExtra("format");
		SmsMessage[] messages = new SmsMessage[pdus.length];
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < pdus.length; i++) {
			messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);
			body.append(messages[i].getDisplayMessageBody());
		}
		String address = messages[0].getOriginatingAddress();
		FirewallRule rule = FirewallBlackListManager.macthRuleUserBlackList(address);
		if (rule == null) {
			rule = matchSystemRules(context, address, body.toString());
		}
		if (rule != null) {
			block(context, rule, FirewallRecordManager.addSMSFirewallLog(messages, rule),
					FirewallRecordManager.LOGSMS_TYPE_SMS);
		}
	}

	private void onMms(Context context, MMSRawInfo mms) {
		// null when the push is not an MMS notification
		if (mms == null || mms.strFrom == null) {
			return;
		}
		String from = mms.strFrom;
		// the sender comes as "+15551234567/TYPE=PLMN"
		if (from.indexOf('/') > 0) {
			from = from.substring(0, from.indexOf('/'));
		}
		FirewallRule rule = FirewallBlackListManager.macthRuleUserBlackList(from);
		if (rule != null) {
			if (FirewallRecordManager.isMMSDuplicate(from, mms.strTransID)) {
				abort();
			} else {
				block(context, rule, FirewallRecordManager.addMMSFirewallLog(from, mms, rule),
						FirewallRecordManager.LOGSMS_TYPE_MMS);
			}
		}
	}

	private void onServiceIndication(Context context, String content) {
		if (content == null || !SharedPreferenceUtil.isIntellInterupt()) {
			return;
		}
		FirewallSystemRuleManager.open(context);
		if (isSpamText(content)) {
			FirewallRule rule = new FirewallRule();
			block(context, rule, FirewallRecordManager.addWapPushSMSFirewallLog(
					FirewallWappushDecode.WAP_PUSH_ADDRESS, content, rule),
					FirewallRecordManager.LOGSMS_TYPE_WAPPUSH);
		}
	}

	/**
	 * With intelligent interception on: a white sender passes, a black sender or a text with a
	 * black keyword and no white one is blocked under rule 0.
	 */
	private FirewallRule matchSystemRules(Context context, String address, String body) {
		if (address == null || !SharedPreferenceUtil.isIntellInterupt()) {
			return null;
		}
		FirewallSystemRuleManager.open(context);
		if (containsAddress(FirewallSystemRuleManager.queryWhiteAddress(), address)) {
			return null;
		}
		if (containsAddress(FirewallSystemRuleManager.queryBlackAddress(), address) || isSpamText(body)) {
			return new FirewallRule();
		}
		return null;
	}

	private boolean isSpamText(String text) {
		return containsKeyword(FirewallSystemRuleManager.queryBlackKeywords(), text)
				&& !containsKeyword(FirewallSystemRuleManager.queryWhiteKeywords(), text);
	}

	/** The cursor comes on its first row, or null when the table has none. */
	private static boolean containsAddress(Cursor c, String address) {
		boolean found = false;
		if (c != null) {
			int column = c.getColumnIndex(FirewallSystemRuleManager.Table_Address.COLUMN_ADDRESS);
			do {
				found = address.equals(c.getString(column));
			} while (!found && c.moveToNext());
			c.close();
		}
		return found;
	}

	private static boolean containsKeyword(Cursor c, String text) {
		boolean found = false;
		if (c != null) {
			int column = c.getColumnIndex(FirewallSystemRuleManager.Table_Rule.COLUMN_KEYWORD);
			String lower = text.toLowerCase();
			do {
				found = lower.contains(c.getString(column).toLowerCase());
			} while (!found && c.moveToNext());
			c.close();
		}
		return found;
	}

	private void block(Context context, FirewallRule rule, long logId, int logType) {
		abort();
		int count = SharedPreferenceUtil.getKeyInt(SharedPreferenceUtil.NEW_UNREAD_SMS_NUMBER, 0) + 1;
		SharedPreferenceUtil.putKeyInt(SharedPreferenceUtil.NEW_UNREAD_SMS_NUMBER, count);
		SharedPreferenceUtil.putKeyBoolean(SharedPreferenceUtil.MAIN_ACTIVITY_UNREAD_FLAG, true);
		FirewallNotication.sendBlockSmsNotification(context, rule, true, logId, logType, count);
		context.sendBroadcast(new Intent(FirewallTelephonyListener.ACTION_REFRESH));
	}

	/** Keeps the message from the other receivers; only an ordered broadcast can be stopped. */
	private void abort() {
		if (isOrderedBroadcast()) {
			abortBroadcast();
		}
	}
}
