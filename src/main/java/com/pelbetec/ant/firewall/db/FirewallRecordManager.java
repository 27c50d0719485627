/*
 * Keeps a private SQLite log of blocked SMS, MMS, WAP push and call records, and moves logged
 * items back into the platform SMS, MMS and call-log providers. The static open method must run
 * first: it stores the application context and builds the single DbHelper whose two tables back
 * every add, update, delete, query and restore method here. Every direct write to the local tables
 * goes through a static synchronized method, so those writes share the class lock, and each wraps
 * its one statement in its own transaction. Restores read rows through the query methods, insert
 * them through a ContentResolver, and delete a logged row only when that insert returns a Uri.
 */
package com.pelbetec.ant.firewall.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.pelbetec.ant.firewall.adapter.UnknowSenderSmsInfo;
import com.pelbetec.ant.firewall.core.MMSRawInfo;
import com.pelbetec.ant.firewall.core.SmsTimeUtils;

/**
 * Static-only holder: the private constructor blocks instances, and all state lives in the static
 * fields below.
 */
public class FirewallRecordManager {

	/**
	 * File name handed to SQLiteOpenHelper; changing it makes the helper create a new empty file
	 * and leaves existing logs in the old one.
	 */
	private static final String DATA_BASE_NAME = "mobogenie_firewall_log.db";

	/**
	 * Schema version 3 is current; onUpgrade matches the stored and target versions against these
	 * three values to pick which columns to add.
	 */
	private static final int DATA_BASE_VERSION = 3;
	private static final int DATA_BASE_VERSION_ADD_FROM = 2;
	private static final int DATA_BASE_VERSION_INIT = 1;

	private static final String TABLE_NAME_SMS = "mobogenie_firewall_log_sms";
	private static final String TABLE_NAME_CALL = "mobogenie_firewall_log_call";

	/**
	 * Column names of the SMS log table, which holds SMS, MMS and WAP push rows alike; LOGTYPE
	 * tells them apart, and only the MMS insert fills the MMS_ columns.
	 */
	public static class FirewallLogSMS {

		public static final String _ID = "_id";
		public static final String ADDRESS = "address";
		public static final String SUBJECT = "subject";
		public static final String SERVICE_CENTER = "service_center";
		public static final String READ = "read";
		public static final String PROTOCOL = "protocol";
		public static final String PERSON = "person";
		public static final String BODY = "body";
		/**
		 * DATE is the message's own time, while TIME is when this class wrote the row; for
		 * reported rows DATE comes from the caller's smsInfo.date.
		 */
		public static final String DATE = "date";
		public static final String TIME = "firewall_log_time";
		public static final String RULE_ID = "firewall_log_rule_id";
		public static final String FROM = "firewall_from";

		public static final String LOGTYPE = "logtype";
		public static final String MMS_EXPIRY = "exp";
		public static final String MMS_LOCATION = "ct_l";
		public static final String MMS_SIZE = "m_size";
		public static final String MMS_TRANSID = "tr_id";
		public static final String MMS_TYPE = "ct_t";
		public static final String MMS_VERSION = "v";
	}

	/**
	 * Columns of the call log table; apart from _ID and RULE_ID, restoreFirewallCallLogToSystem
	 * copies every column straight into the system call log, so their names must stay valid
	 * call-log columns.
	 */
	public static class FirewallLogCall {

		public static final String _ID = "_id";
		public static final String TYPE = "type";
		public static final String DATE = "date";
		public static final String DURATION = "duration";
		public static final String NUMBER = "number";
		public static final String NEW = "new";
		public static final String RULE_ID = "firewall_log_rule_id";
	}

	/**
	 * Created once by open and reused afterwards; any method called before open fails with a
	 * NullPointerException on this field.
	 */
	private static DbHelper sDbHelper = null;
	/**
	 * Also used by restore methods and SmsTimeUtils, so those need open to have run and close not
	 * to have been called since.
	 */
	private static Context sContext = null;

	/**
	 * Codes stored in the FROM column; within this class only SMS_FROM_LANJIE and SMS_FROM_REPORT
	 * are written. They are not final, so the stored codes depend on no code reassigning them.
	 */
	public static int SMS_FROM_NULL = 0;
	public static int SMS_FROM_OLD = 1;
	public static int SMS_FROM_LANJIE = 2;
	public static int SMS_FROM_SCAN = 3;
	public static int SMS_FROM_BLACK = 4;
	public static int SMS_FROM_DESK = 5;
	public static int SMS_FROM_REPORT = 6;

	/**
	 * Codes stored in LOGTYPE; restoreFirewallSmsLogToSystem branches on these exact values.
	 */
	public static int LOGSMS_TYPE_SMS = 0;
	public static int LOGSMS_TYPE_MMS = 1;
	public static int LOGSMS_TYPE_WAPPUSH = 2;
	/**
	 * Becomes true once open has forced the database open; close does not clear it, so a later
	 * open skips that step.
	 */
	private static boolean mbTransDB = false;

	private FirewallRecordManager() {
	}

	public static void open(Context context) {
		// Make sure the context is the application context, or it may cause a
		// memory leak.
		if (sContext == null) {
			sContext = context.getApplicationContext();
		}
		// The helper is built only once; later calls reuse it even after close.
		if (sDbHelper == null) {
			sDbHelper = new DbHelper(sContext);
		}
		if (sDbHelper != null && !mbTransDB) {
			// Opening for write here makes SQLiteOpenHelper run onCreate or onUpgrade at open time
			// instead of inside the first logging call.
			sDbHelper.getWritableDatabase();
			mbTransDB = true;
		}
	}

	/**
	 * should call close before exit, release the resource
	 */
	public static void close() {
		// Closing the helper closes its database, but the helper object is kept, so the next
		// getWritableDatabase reopens the same file once open has restored sContext.
		if (sContext != null) {
			sContext = null;
		}
		if (sDbHelper != null) {
			sDbHelper.close();
		}
	}

	/**
	 * Records a blocked MMS notification: the MMS_ fields come from mms, DATE and TIME both get
	 * the current time, and READ 0 makes the row count as unread. Returns the new _id, or -1 if
	 * SQLite rejects the insert.
	 */
	synchronized public static long addMMSFirewallLog(String strAddr, MMSRawInfo mms,
			FirewallBlackListManager.FirewallRule rule) {
		ContentValues values = new ContentValues();
		values.put(FirewallLogSMS.MMS_EXPIRY, mms.nExpiry);
		values.put(FirewallLogSMS.MMS_LOCATION, mms.strLocation);
		values.put(FirewallLogSMS.MMS_SIZE, mms.nSize);
		values.put(FirewallLogSMS.MMS_TRANSID, mms.strTransID);
		values.put(FirewallLogSMS.MMS_TYPE, mms.nType);
		values.put(FirewallLogSMS.MMS_VERSION, mms.nVersion);
		values.put(FirewallLogSMS.FROM, SMS_FROM_LANJIE);
		values.put(FirewallLogSMS.LOGTYPE, LOGSMS_TYPE_MMS);
		values.put(FirewallLogSMS.ADDRESS, strAddr);
		values.put(FirewallLogSMS.READ, 0);
		values.put(FirewallLogSMS.DATE, System.currentTimeMillis());
		values.put(FirewallLogSMS.TIME, System.currentTimeMillis());
		values.put(FirewallLogSMS.RULE_ID, rule.id);

		long result = 0;
		SQLiteDatabase db = sDbHelper.getWritableDatabase();
		// If insert throws, setTransactionSuccessful is skipped and endTransaction in finally
		// rolls the change back; the same pattern guards every writer below.
		db.beginTransaction();
		try {
			result = db.insert(TABLE_NAME_SMS, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Reports whether the SMS table already holds a row with this exact address and transaction
	 * id. Both arguments must be non-null because Android rejects a null bind argument. Not
	 * synchronized, so it can run beside a writer.
	 */
	public static boolean isMMSDuplicate(String address, String strTransID) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean bDupicate = false;
		String selection = "address = ? and tr_id = ?";
		String[] selectionArg = new String[] { address, strTransID };
		db = sDbHelper.getReadableDatabase();
		cursor = db
				.query(TABLE_NAME_SMS, null, selection, selectionArg, null, null, null);
		if (cursor != null) {
			// Any match counts, whatever its LOGTYPE; one or more rows gives true.
			if (0 < cursor.getCount()) {
				bDupicate = true;
			}
			cursor.close();
		}
		return bDupicate;
	}

	/**
	 * WAP push rows get an empty service center, PERSON -1 and LOGTYPE WAPPUSH. Restore skips such
	 * rows, so only the delete or clear methods remove them.
	 */
	synchronized public static long addWapPushSMSFirewallLog(String strAddr,
			String body, FirewallBlackListManager.FirewallRule rule) {
		ContentValues values = new ContentValues();
		values.put(FirewallLogSMS.ADDRESS, strAddr);
		values.put(FirewallLogSMS.SERVICE_CENTER, "");
		values.put(FirewallLogSMS.READ, 0);
		values.put(FirewallLogSMS.PROTOCOL, 0);
		values.put(FirewallLogSMS.BODY, body);
		values.put(FirewallLogSMS.DATE, System.currentTimeMillis());
		values.put(FirewallLogSMS.PERSON, -1);
		values.put(FirewallLogSMS.FROM, SMS_FROM_LANJIE);
		values.put(FirewallLogSMS.LOGTYPE, LOGSMS_TYPE_WAPPUSH);
		values.put(FirewallLogSMS.TIME, System.currentTimeMillis());
		values.put(FirewallLogSMS.RULE_ID, rule.id);

		long result = 0;
		SQLiteDatabase db = sDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			result = db.insert(TABLE_NAME_SMS, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}
	
	/**
	 * Logs a message the user reported: READ 1 keeps it out of the unread counts, RULE_ID 0 marks
	 * no rule, and DATE keeps the message's original time while TIME is now.
	 */
	synchronized public static long addReportSpamSMSFirewallLog(UnknowSenderSmsInfo smsInfo) {
		ContentValues values = new ContentValues();
		values.put(FirewallLogSMS.ADDRESS, smsInfo.address);
		values.put(FirewallLogSMS.SERVICE_CENTER, "");
		values.put(FirewallLogSMS.READ, 1);
		values.put(FirewallLogSMS.PROTOCOL, 0);
		values.put(FirewallLogSMS.BODY, smsInfo.body);
		values.put(FirewallLogSMS.DATE, smsInfo.date);
		values.put(FirewallLogSMS.PERSON, -1);
		values.put(FirewallLogSMS.LOGTYPE, LOGSMS_TYPE_SMS);
		values.put(FirewallLogSMS.TIME, System.currentTimeMillis());
		values.put(FirewallLogSMS.RULE_ID, 0);
		values.put(FirewallLogSMS.FROM, SMS_FROM_REPORT);

		long result = 0;
		SQLiteDatabase db = sDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			result = db.insert(TABLE_NAME_SMS, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}
	
	/**
	 * Builds one row from the parts of a multipart message, taking the address, subject, service
	 * center, protocol and date from the first part. An empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	synchronized public static long addSMSFirewallLog(SmsMessage[] messages,
			FirewallBlackListManager.FirewallRule rule) {
		String originatingAddress = messages[0].getOriginatingAddress();
		StringBuilder bodyText = new StringBuilder();
		// Parts are joined in array order, e.g. "ab", "cd", "e" gives "abcde"; if reading one part
		// throws, the body keeps only the parts appended before it.
		try {
			for (SmsMessage message : messages) {
				bodyText.append(message.getDisplayMessageBody());
			}
		} catch (Exception e) {
		}
		SmsMessage sms = messages[0];
		ContentValues values = new ContentValues();
		values.put(FirewallLogSMS.ADDRESS, originatingAddress);
		// The subject is stored only when the pseudo-subject is non-empty; otherwise the column
		// stays NULL.
		if (sms.getPseudoSubject().length() > 0) {
			values.put(FirewallLogSMS.SUBJECT, sms.getPseudoSubject());
		}
		values.put(FirewallLogSMS.SERVICE_CENTER, sms.getServiceCenterAddress());
		values.put(FirewallLogSMS.READ, 0);
		values.put(FirewallLogSMS.PROTOCOL, sms.getProtocolIdentifier());
		values.put(FirewallLogSMS.BODY, bodyText.toString());
		// Uses sContext, so this fails if close was called without a later open.
		values.put(FirewallLogSMS.DATE,
				SmsTimeUtils.getTimeStamps(sContext, sms));
		values.put(FirewallLogSMS.PERSON, -1);
		values.put(FirewallLogSMS.LOGTYPE, LOGSMS_TYPE_SMS);
		values.put(FirewallLogSMS.TIME, System.currentTimeMillis());
		values.put(FirewallLogSMS.RULE_ID, rule.id);
		values.put(FirewallLogSMS.FROM, SMS_FROM_LANJIE);

		long result = 0;
		SQLiteDatabase db = sDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			result = db.insert(TABLE_NAME_SMS, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Inserts nine sample rows, with i running 1 to 9 as the last address digit and as RULE_ID,
	 * each in its own transaction; the return is the _id of the ninth insert only.
	 */
	synchronized public static long addSMSFirewallLogtest() {
		long result = 0;
		for (int i = 1; i < 10; i++) {
			ContentValues values = new ContentValues();
			values.put(FirewallLogSMS.ADDRESS, "1550000000" + i);
			values.put(FirewallLogSMS.SERVICE_CENTER, "+8613800755500");
			values.put(FirewallLogSMS.READ, 0);
			values.put(FirewallLogSMS.PROTOCOL, "0");
			values.put(FirewallLogSMS.BODY,
					"hi, happy happy happy happy happy heart,  come here!");
			values.put(FirewallLogSMS.DATE, System.currentTimeMillis());
			values.put(FirewallLogSMS.PERSON, -1);
			values.put(FirewallLogSMS.LOGTYPE, LOGSMS_TYPE_SMS);
			values.put(FirewallLogSMS.TIME, System.currentTimeMillis());
			values.put(FirewallLogSMS.RULE_ID, i);
			values.put(FirewallLogSMS.FROM, SMS_FROM_LANJIE);

			SQLiteDatabase db = sDbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				result = db.insert(TABLE_NAME_SMS, null, values);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return result;
	}

	/**
	 * Inserts caller-built values as they are; keys must be FirewallLogSMS column names, and
	 * SQLiteDatabase.insert returns -1 instead of throwing when the row is rejected.
	 */
	synchronized public static long addSMSFirewallLog(ContentValues values) {
		long result = 0;
		SQLiteDatabase db = sDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			result = db.insert(TABLE_NAME_SMS, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Call-table twin of the raw SMS insert; keys must be FirewallLogCall column names.
	 */
	synchronized public static long addCallFirewallLog(ContentValues values) {
		long result = 0;
		SQLiteDatabase db = sDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			result = db.insert(TABLE_NAME_CALL, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Logs a blocked call as an incoming call of zero duration; NEW 1 makes
	 * queryUnreadFirewallCallLogCount count it.
	 */
	synchronized public static long addCallFirewallLog(String address,
			FirewallBlackListManager.FirewallRule rule) {
		ContentValues values = new ContentValues();
		values.put(FirewallLogCall.TYPE, CallLog.Calls.INCOMING_TYPE);
		values.put(FirewallLogCall.DATE, System.currentTimeMillis());
		values.put(FirewallLogCall.NEW, 1);
		values.put(FirewallLogCall.DURATION, 0);
		values.put(FirewallLogCall.NUMBER, address);
		values.put(FirewallLogCall.RULE_ID, rule.id);

		long result = 0;
		SQLiteDatabase db = sDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			result = db.insert(TABLE_NAME_CALL, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Returns the number of rows changed; a null whereClause updates every row.
	 */
	synchronized public static int updateCallFirewallLog(String whereClause,
			String[] whereArgs, ContentValues values) {
		int result = 0;
		SQLiteDatabase db = sDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			result = db.update(TABLE_NAME_CALL, values, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * The numeric id is joined into the clause, so no bind arguments are needed; since _id is the
	 * primary key the result is 0 or 1.
	 */
	synchronized public static int updateCallFirewallLog(long id,
			ContentValues values) {
		int result = 0;
		SQLiteDatabase db = sDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			result = db.update(TABLE_NAME_CALL, values, FirewallLogCall._ID
					+ "=" + id, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	synchronized public static int updateSMSFirewallLog(String whereClause,
			String[] whereArgs, ContentValues values) {
		int result = 0;
		SQLiteDatabase db = sDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			result = db.update(TABLE_NAME_SMS, values, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	synchronized public static int updateSMSFirewallLog(long id,
			ContentValues values) {
		int result = 0;
		SQLiteDatabase db = sDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			result = db.update(TABLE_NAME_SMS, values, FirewallLogSMS._ID + "="
					+ id, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Returns 1 when the row existed and 0 otherwise; the restore loops call this after each
	 * successful insert.
	 */
	synchronized public static int deleteLogSMSById(int id) {
		int result = 0;
		SQLiteDatabase db = sDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			result = db.delete(TABLE_NAME_SMS, FirewallLogSMS._ID + "=" + id,
					null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * A null whereClause removes every SMS log row, like clearSMSFirewallLog.
	 */
	synchronized public static int deleteLogSMS(String whereClause,
			String[] whereArgs) {
		int result = 0;
		SQLiteDatabase db = sDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			result = db.delete(TABLE_NAME_SMS, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	synchronized public static int deleteLogCallById(int id) {
		int result = 0;
		SQLiteDatabase db = sDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			result = db.delete(TABLE_NAME_CALL, FirewallLogCall._ID + "=" + id,
					null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	synchronized public static int deleteLogCall(String whereClause,
			String[] whereArgs) {
		int result = 0;
		SQLiteDatabase db = sDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			result = db.delete(TABLE_NAME_CALL, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Not synchronized; the caller owns the returned cursor and must close it.
	 */
	public static Cursor querySMSFirewallLog(String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		SQLiteDatabase db = sDbHelper.getReadableDatabase();
		return db.query(TABLE_NAME_SMS, columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	public static Cursor queryCallFirewallLog(String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		SQLiteDatabase db = sDbHelper.getReadableDatabase();
		return db.query(TABLE_NAME_CALL, columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	/**
	 * The bound text "0" still matches the INTEGER column because SQLite applies the column's
	 * numeric affinity before comparing.
	 */
	public static int queryUnreadFirewallSmsLogCount() {
		String selection = FirewallLogSMS.READ + "=?";
		String[] selectionArgs = new String[] { "0" };
		Cursor cursor = querySMSFirewallLog(null, selection, selectionArgs,
				null, null, null);
		int result = 0;
		// The count is read and the cursor closed here, so callers get only the number.
		if (null != cursor) {
			result = cursor.getCount();
			cursor.close();
		}
		return result;
	}

	/**
	 * Returns the open cursor of unread rows; closing it is the caller's job.
	 */
	public static Cursor queryUnreadFirewallSmsLogCursor() {
		String selection = FirewallLogSMS.READ + "=?";
		String[] selectionArgs = new String[] { "0" };
		Cursor cursor = querySMSFirewallLog(null, selection, selectionArgs,
				null, null, null);
		return null != cursor ? cursor : null;
	}

	/**
	 * Unread calls are those with NEW = 1, the value addCallFirewallLog writes.
	 */
	public static int queryUnreadFirewallCallLogCount() {
		String selection = FirewallLogCall.NEW + "=?";
		String[] selectionArgs = new String[] { "1" };
		Cursor cursor = queryCallFirewallLog(null, selection, selectionArgs,
				null, null, null);
		int result = 0;
		if (null != cursor) {
			result = cursor.getCount();
			cursor.close();
		}
		return result;
	}

	/**
	 * Same filter as the count above, but the caller must close the returned cursor.
	 */
	public static Cursor queryUnreadFirewallCallLogCursor() {
		String selection = FirewallLogCall.NEW + "=?";
		String[] selectionArgs = new String[] { "1" };
		Cursor cursor = queryCallFirewallLog(null, selection, selectionArgs,
				null, null, null);
		return null != cursor ? cursor : null;
	}

	public static Cursor querySMSFirewallLogById(int id) {
		String selection = FirewallLogSMS._ID + "=" + id;
		return querySMSFirewallLog(null, selection, null, null, null, null);
	}

	public static Cursor queryCallFirewallLogById(int id) {
		String selection = FirewallLogCall._ID + "=" + id;
		return queryCallFirewallLog(null, selection, null, null, null, null);
	}

	/**
	 * delete call log from phone's call log provider by where clause
	 * 
	 * @return delete count
	 */
	public static int deleteCallLogFromSystem(String whereClause,
			String[] whereArgs) {
		// Works on the platform call log, not on this class's tables, and needs sContext set by
		// open.
		ContentResolver cr = sContext.getContentResolver();
		return cr.delete(CallLog.Calls.CONTENT_URI, whereClause, whereArgs);
	}

	/**
	 * @return restore count
	 */
	public static int restoreFirewallCallLogToSystem(String whereClause,
			String[] whereArgs) {
		// Each matching local row is copied into the platform call log and then deleted locally,
		// so a row is never lost when the copy fails.
		ContentResolver cr = sContext.getContentResolver();

		int result = 0;
		ContentValues values = new ContentValues();
		Cursor cursor = queryCallFirewallLog(null, whereClause, whereArgs,
				null, null, null);
		if (null != cursor) {
			int colIdxId = cursor.getColumnIndex(FirewallLogCall._ID);

			while (cursor.moveToNext()) {
				// One ContentValues is reused, so it is cleared first to drop the previous row's
				// values.
				values.clear();
				DatabaseUtils.cursorRowToContentValues(cursor, values);
				// _ID is dropped so the platform assigns its own id, and RULE_ID because it is not
				// a call-log column; type, number, new, duration and date go across.
				values.remove(FirewallLogCall._ID);
				values.remove(FirewallLogCall.RULE_ID);

				int id = cursor.getInt(colIdxId);

				Uri uri = cr.insert(CallLog.Calls.CONTENT_URI, values);
				// A null Uri leaves the row in place and uncounted; e.g. with three matches and
				// the second insert failing, the result is 2 and that row stays.
				if (null != uri) {
					// insert to system call log success, delete the record
					// in firewall provider

					deleteLogCallById(id);

					++result;
				}
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * restore a call from firewall provider to the system call log provider
	 * 
	 * @param id
	 *            the id of the records you want to restore
	 * @return restore count
	 */
	public static int restoreFirewallCallLogToSystem(int id) {
		// The numeric id is joined into the clause, so at most one row is restored and the result
		// is 0 or 1.
		String whereClause = FirewallLogCall._ID + "=" + id;
		return restoreFirewallCallLogToSystem(whereClause, null);
	}

	/**
	 * Reads the current row of a cursor that must include the eight columns copied here, such as
	 * one from querySMSFirewallLog with null columns. Returns the inbox Uri, or null when the
	 * insert fails.
	 */
	public static Uri restoreSMSToSystem(ContentResolver cr, Cursor cursor) {
		ContentValues values = new ContentValues();

		values.put("address",
				cursor.getString(cursor.getColumnIndex(FirewallLogSMS.ADDRESS)));
		values.put("subject",
				cursor.getString(cursor.getColumnIndex(FirewallLogSMS.SUBJECT)));
		values.put(
				"service_center",
				cursor.getString(cursor
						.getColumnIndex(FirewallLogSMS.SERVICE_CENTER)));
		values.put("read",
				cursor.getString(cursor.getColumnIndex(FirewallLogSMS.READ)));
		values.put("protocol", cursor.getString(cursor.getColumnIndex(FirewallLogSMS.PROTOCOL)));
		values.put("person",
				cursor.getString(cursor.getColumnIndex(FirewallLogSMS.PERSON)));
		values.put("body",
				cursor.getString(cursor.getColumnIndex(FirewallLogSMS.BODY)));
		values.put("date",
				cursor.getString(cursor.getColumnIndex(FirewallLogSMS.DATE)));
		return cr.insert(Telephony.Sms.Inbox.CONTENT_URI, values);
	}

	/**
	 * Rebuilds an MMS notification from the current row and inserts it into the MMS inbox under
	 * the thread for its address. Any exception returns null, so the caller keeps the row.
	 */
	public static Uri restoreMMSToSystem(ContentResolver cr, Cursor cursor) {
		ContentValues values = new ContentValues();
		String address = cursor.getString(cursor
				.getColumnIndex(FirewallLogSMS.ADDRESS));
		Uri uri = null;
		try {
			long tThreadID = Telephony.Threads.getOrCreateThreadId(sContext, address);
			values.put(Telephony.Mms.THREAD_ID, String.valueOf(tThreadID));

			values.put(Telephony.Mms.CONTENT_LOCATION, cursor.getString(cursor
					.getColumnIndex(FirewallLogSMS.MMS_LOCATION)));
			// The log stores milliseconds and the MMS provider expects seconds; e.g. 1,234,567
			// becomes 1,234 after integer division.
			values.put(Telephony.Mms.DATE, cursor.getLong(cursor
					.getColumnIndex(FirewallLogSMS.DATE)) / 1000);
			values.put(Telephony.Mms.READ,
					cursor.getString(cursor.getColumnIndex(FirewallLogSMS.READ)));
			values.put(Telephony.Mms.EXPIRY, cursor.getString(cursor
					.getColumnIndex(FirewallLogSMS.MMS_EXPIRY)));
			values.put(Telephony.Mms.MESSAGE_TYPE, cursor
					.getString(cursor.getColumnIndex(FirewallLogSMS.MMS_TYPE)));
			values.put(Telephony.Mms.MESSAGE_SIZE, cursor.getString(cursor
					.getColumnIndex(FirewallLogSMS.MMS_SIZE)));
			values.put(Telephony.Mms.TRANSACTION_ID, cursor.getString(cursor
					.getColumnIndex(FirewallLogSMS.MMS_TRANSID)));
			values.put(Telephony.Mms.MMS_VERSION, cursor.getInt(cursor
					.getColumnIndex(FirewallLogSMS.MMS_VERSION)));
			uri = cr.insert(Telephony.Mms.Inbox.CONTENT_URI, values);
		} catch (Exception e) {

		}
		return uri;
	}

	/**
	 * Restore SMS to provider, won't remove from db untill restore success.
	 * 
	 * @param whereClause
	 * @param whereArgs
	 * @return restore records count.
	 */
	public static int restoreFirewallSmsLogToSystem(String whereClause,
			String[] whereArgs) {
		// Reads sContext, so open must have run.
		ContentResolver cr = sContext.getContentResolver();

		int result = 0;
		Cursor cursor = querySMSFirewallLog(null, whereClause, whereArgs, null,
				null, null);
		if (cursor != null) {
			int colIdxId = cursor.getColumnIndex(FirewallLogSMS._ID);
			// Each row is dispatched on LOGTYPE: MMS goes to restoreMMSToSystem, SMS to
			// restoreSMSToSystem, and any other value is left in the log.
			while (cursor.moveToNext()) {
				Uri uri = null;
				int logtype = cursor.getInt(cursor
						.getColumnIndex(FirewallLogSMS.LOGTYPE));
				// WAP push rows are never restored or counted, and they stay in the log.
				if (logtype == LOGSMS_TYPE_WAPPUSH) {
					continue;
				}
				if (logtype == LOGSMS_TYPE_MMS) {
					// The id is read before the restore call so the row can be deleted once the
					// insert returns a Uri.
					int id = cursor.getInt(colIdxId);
					uri = restoreMMSToSystem(cr, cursor);
					if (null != uri) {
						// insert to system MMS provider success, delete the
						// record in firewall provider
						deleteLogSMSById(id);

						++result;
					}
				} else {
					if (logtype == LOGSMS_TYPE_SMS) {
						int id = cursor.getInt(colIdxId);
						uri = restoreSMSToSystem(cr, cursor);
						if (null != uri) {
							// insert to system SMS provider success, delete
							// the record in firewall provider
							deleteLogSMSById(id);

							++result;
						}
					}
				}
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * restore a sms from firewall provider to the system provider
	 * 
	 * @param id
	 *            the id of the record you want to restore
	 * @return restore count
	 */
	public static int restoreFirewallSmsLogToSystem(int id) {
		// Limits the restore to one row, so the result is 0 or 1.
		String whereClause = FirewallLogSMS._ID + "=" + id;
		return restoreFirewallSmsLogToSystem(whereClause, null);
	}

	/**
	 * Removes every SMS, MMS and WAP push row at once, inside one transaction.
	 */
	synchronized public static int clearSMSFirewallLog() {
		int result = 0;
		SQLiteDatabase db = sDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			result = db.delete(TABLE_NAME_SMS, null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Removes every blocked-call row at once, inside one transaction.
	 */
	synchronized public static int clearCallFirewallLog() {
		int result = 0;
		SQLiteDatabase db = sDbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			result = db.delete(TABLE_NAME_CALL, null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * SQLiteOpenHelper subclass that creates the version 3 schema for a new file and adds missing
	 * columns when an older file is opened.
	 */
	private static class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) {
			super(context, DATA_BASE_NAME, null, DATA_BASE_VERSION);
		}

		/**
		 * A new file gets the full version 3 schema, so onUpgrade only runs for files made by
		 * older versions. Each _id is INTEGER PRIMARY KEY, which makes it the rowid that insert
		 * returns.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Create Sms Table
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE ").append(TABLE_NAME_SMS).append("(");
			sb.append("_id INTEGER PRIMARY KEY,");
			sb.append("address TEXT,");
			sb.append("subject TEXT,");
			sb.append("service_center TEXT,");
			sb.append("read INTEGER,");
			sb.append("protocol INTEGER,");
			sb.append("person INTEGER,");
			sb.append("body TEXT,");
			sb.append("date INTEGER,");
			sb.append("firewall_log_time INTEGER,");
			sb.append("firewall_log_rule_id INTEGER,");
			sb.append("firewall_from INTEGER,");
			sb.append("logtype INTEGER,");
			sb.append("exp INTEGER,");
			sb.append("ct_l TEXT,");
			sb.append("m_size INTEGER,");
			sb.append("tr_id TEXT,");
			sb.append("ct_t INTEGER,");
			sb.append("v INTEGER");
			sb.append(")");
			db.execSQL(sb.toString());

			// Create Call Table
			sb = new StringBuilder();
			sb.append("CREATE TABLE ").append(TABLE_NAME_CALL).append("(");
			sb.append("_id INTEGER PRIMARY KEY,");
			sb.append("type INTEGER,");
			sb.append("number TEXT,");
			sb.append("new INTEGER,");
			sb.append("duration INTEGER,");
			sb.append("date INTEGER,");
			sb.append("firewall_log_rule_id INTEGER");
			sb.append(")");
			db.execSQL(sb.toString());
		}

		/**
		 * Finds the table's current columns by opening a query over the whole table and reading
		 * its column names, then adds colName only if it is missing, so running it twice does not
		 * fail.
		 */
		private void insertNewColumn(SQLiteDatabase db, String tableName,
				String colName, String colType) {
			Cursor cursor = db.query(tableName, null, null, null, null, null,
					null);
			if (null != cursor) {
				boolean exists = cursor.getColumnIndex(colName) != -1;
				cursor.close();

				if (!exists) {
					StringBuilder sb = new StringBuilder();
					sb.append("ALTER TABLE ").append(tableName).append(" ADD ")
							.append(colName).append(" ").append(colType);
					db.execSQL(sb.toString());
				}
			}
		}

		/**
		 * Handles only the upgrades 1 to 2, 1 to 3 and 2 to 3; any other pair changes nothing.
		 * Rows that already exist get NULL in each added column.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (DATA_BASE_VERSION_INIT == oldVersion
					&& DATA_BASE_VERSION_ADD_FROM == newVersion) {
				insertNewColumn(db, TABLE_NAME_SMS,
						FirewallLogSMS.FROM, "INTEGER");
			} else if (DATA_BASE_VERSION_INIT == oldVersion
					&& DATA_BASE_VERSION == newVersion) {
				insertNewColumn(db, TABLE_NAME_SMS,
						FirewallLogSMS.FROM, "INTEGER");
				insertNewColumn(db, TABLE_NAME_SMS,
						FirewallLogSMS.LOGTYPE, "INTEGER");
				insertNewColumn(db, TABLE_NAME_SMS,
						FirewallLogSMS.MMS_EXPIRY, "INTEGER");
				insertNewColumn(db, TABLE_NAME_SMS,
						FirewallLogSMS.MMS_LOCATION, "TEXT");
				insertNewColumn(db, TABLE_NAME_SMS,
						FirewallLogSMS.MMS_SIZE, "INTEGER");
				insertNewColumn(db, TABLE_NAME_SMS,
						FirewallLogSMS.MMS_TRANSID, "TEXT");
				insertNewColumn(db, TABLE_NAME_SMS,
						FirewallLogSMS.MMS_TYPE, "INTEGER");
				insertNewColumn(db, TABLE_NAME_SMS,
						FirewallLogSMS.MMS_VERSION, "INTEGER");
			} else if (DATA_BASE_VERSION_ADD_FROM == oldVersion
					&& DATA_BASE_VERSION == newVersion) {
				insertNewColumn(db, TABLE_NAME_SMS,
						FirewallLogSMS.LOGTYPE, "INTEGER");
				insertNewColumn(db, TABLE_NAME_SMS,
						FirewallLogSMS.MMS_EXPIRY, "INTEGER");
				insertNewColumn(db, TABLE_NAME_SMS,
						FirewallLogSMS.MMS_LOCATION, "TEXT");
				insertNewColumn(db, TABLE_NAME_SMS,
						FirewallLogSMS.MMS_SIZE, "INTEGER");
				insertNewColumn(db, TABLE_NAME_SMS,
						FirewallLogSMS.MMS_TRANSID, "TEXT");
				insertNewColumn(db, TABLE_NAME_SMS,
						FirewallLogSMS.MMS_TYPE, "INTEGER");
				insertNewColumn(db, TABLE_NAME_SMS,
						FirewallLogSMS.MMS_VERSION, "INTEGER");
			}
		}

	}
}
