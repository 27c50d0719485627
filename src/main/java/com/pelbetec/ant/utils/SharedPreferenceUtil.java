/*
 * Stores app settings and small state values in Android SharedPreferences, using the application
 * context captured once at class load. The typed put/get pairs do the storage. The named accessors
 * wrap them with a fixed key and default value, so callers never handle the key strings. List
 * values, the memory-clean whitelist and the ignored update versions, are joined into one
 * pipe-separated string on write, then split and de-duplicated on read.
 */
package com.pelbetec.ant.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelbetec.ant.SecurityApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedPreferenceUtil {

	/**
	 * This is read from the application singleton when the class is first initialised, so that
	 * instance must already exist before any method here runs; otherwise every call fails on a
	 * null context.
	 */
	private static Context mContext = SecurityApplication.getInstance();

	public static final String SCAN_STATUS = "main_scan_status";
	public static final String LAST_SCAN_TIME = "last_scan_time";
	/**是否有新的未读短信或者未读来电*/
	public static final String MAIN_ACTIVITY_UNREAD_FLAG = "main_activity_unread_falg";
	public static final String NEW_UNREAD_CALLLOG_NUMBER = "new_unread_calllog_number";
	public static final String NEW_UNREAD_SMS_NUMBER = "new_unread_sms_number";
	public static final String PACKAGE_LAUNCH_TIME = "package_launch_time";
	public static final String VIRUS_DB_UPDATE_TIME = "virus_db_update_time";
	public static final String IS_REAL_TIME_PROTECTED_KEY = "real_time_protected";
	public static final String IS_INTELL_INTERUPT_KEY = "intell_interupt";
	public static final String IS_AUTO_UPDATE_DB_KEY = "auto_update_virus_db";


	public static final String PROTECTED_MODE_BOOLEAN = "protected_mode_boolean";

	public static final String DEFAULT_SETTING_PREFERENCE = "default_setting_preference";

	private static final String GUIDE_VER = "guide_ver";
	private static final String COMMUNICATE_TYPE = "communicate_type";
	private static final String SMS_UPLOAD_TIME = "sms_upload_time";
	private static final String CHECK_IN_KEY = "is_checked_in";
	private static final String UUID_KEY = "uuid_key";
	private static final String MEMORY_CLEAN_WHITE_LIST = "memory_clean_white_list";
	private static final String RUNNING_APP_CLEAN_TIME = "running_app_clean_time";
    private static final String IS_INSTALLED_SHORTCUT = "is_installed_shortcut";
	private static final String IGNORE_UPDATE_VERSION = "ignore_update_version";



	/**
	 * The key doubles as the preferences file name, so every key lives in its own file holding
	 * just that entry; commit writes synchronously on the calling thread before returning.
	 */
	public static void putKeyInt(String key, int putValue) {
		SharedPreferences settingPre = mContext.getSharedPreferences(key,
				Context.MODE_PRIVATE);
		settingPre.edit().putInt(key, putValue).commit();
	}

	/**
	 * Returns defaultValue when nothing is stored under key; reading a key that was written with
	 * another type throws ClassCastException.
	 */
	public static int getKeyInt(String key, int defaultValue) {
		SharedPreferences intPreference = mContext.getSharedPreferences(key,
				Context.MODE_PRIVATE);
		return intPreference.getInt(key, defaultValue);
	}

	public static void putKeyLong(String key, long putValue) {
		SharedPreferences settingPre = mContext.getSharedPreferences(key,
				Context.MODE_PRIVATE);
		settingPre.edit().putLong(key, putValue).commit();
	}

	public static long getKeyLong(String key, long defaultValue) {
		SharedPreferences longPreference = mContext.getSharedPreferences(key,
				Context.MODE_PRIVATE);
		return longPreference.getLong(key, defaultValue);
	}

	public static void putKeyBoolean(String key, boolean putValue) {
		SharedPreferences settingPre = mContext.getSharedPreferences(key,
				Context.MODE_PRIVATE);
		settingPre.edit().putBoolean(key, putValue).commit();
	}

	public static boolean getKeyBoolean(String key, boolean defaultValue) {
		SharedPreferences booleanPreference = mContext.getSharedPreferences(key,
				Context.MODE_PRIVATE);
		return booleanPreference.getBoolean(key, defaultValue);
	}

	public static void putKeyString(String key, String putValue) {
		SharedPreferences settingPre = mContext.getSharedPreferences(key,
				Context.MODE_PRIVATE);
		settingPre.edit().putString(key, putValue).commit();
	}

	public static String getKeyString(String key, String defaultValue) {
		SharedPreferences stringPreference = mContext.getSharedPreferences(key,
				Context.MODE_PRIVATE);
		return stringPreference.getString(key, defaultValue);
	}

	/**
	 * Unlike the helpers above, this uses the caller's context and one fixed file name, so values
	 * stored here are not seen by getKeyInt and its siblings.
	 */
	public static SharedPreferences getDefaultSharedPreferences(Context ctx) {
		return ctx.getSharedPreferences(DEFAULT_SETTING_PREFERENCE,
				Context.MODE_PRIVATE);
	}


	public static String getUuid() {
		return getKeyString(UUID_KEY, "");
	}

	public static void setUuid(String uuid) {
		putKeyString(UUID_KEY, uuid);
	}

	public static String getCommunicateType() {
		return getKeyString(COMMUNICATE_TYPE, "1");
	}

	public static void setCommunicateType(String type) {
		putKeyString(COMMUNICATE_TYPE, type);
	}

	public static long getSmsUploadTime() {
		return getKeyLong(SMS_UPLOAD_TIME, 0);
	}

	/**
	 * Stamps the current wall-clock time in milliseconds; getSmsUploadTime returns 0 until this
	 * has run once.
	 */
	public static void setSmsUploadTime() {
		putKeyLong(SMS_UPLOAD_TIME, System.currentTimeMillis());
	}

	public static boolean isDatabaseAutoUpdateOpen() {
		// Defaults to true, so auto-update counts as on until it is turned off; the real-time
		// protection and interruption flags below follow the same rule.
		return getKeyBoolean(IS_AUTO_UPDATE_DB_KEY, true);
	}

	public static void setDatabaseAutoUpdate(boolean bOpen) {
		putKeyBoolean(IS_AUTO_UPDATE_DB_KEY, bOpen);
	}

	public static boolean isCheckIn() {
		return getKeyBoolean(CHECK_IN_KEY, false);
	}

	public static void setCheckIn(boolean bCheck) {
		putKeyBoolean(CHECK_IN_KEY, bCheck);
	}

    public static boolean isInstallShortcut() {
        return getKeyBoolean(IS_INSTALLED_SHORTCUT, false);
    }

    public static void setInstallShortcut(boolean isInstalled) {
        putKeyBoolean(IS_INSTALLED_SHORTCUT, isInstalled);
    }

	public static void putWhiteList (String value) {
		putKeyString(MEMORY_CLEAN_WHITE_LIST, value);
	}

	public static boolean isRealTimeProtected(){
        return getKeyBoolean(IS_REAL_TIME_PROTECTED_KEY,true);
    }
    public static void setRealTimeProtected(boolean isProtected){
        putKeyBoolean(IS_REAL_TIME_PROTECTED_KEY, isProtected);
    }
    public static boolean isIntellInterupt(){
        return getKeyBoolean(IS_INTELL_INTERUPT_KEY, true);
    }
    public static void setIntellInterupt(boolean isInterupt){
        putKeyBoolean(IS_INTELL_INTERUPT_KEY,isInterupt);
    }

	/**
	 * Joins the entries with '|' in list order, with no leading or trailing separator: ["a.b",
	 * "c.d"] becomes "a.b|c.d", and an empty list stores an empty string. An entry that itself
	 * contains '|' comes back from getWhiteList as several entries.
	 */
	public static void putWhiteList(Context context, ArrayList<String> whites) {
		StringBuffer keyTemp = new StringBuffer("");
		for (int i = 0; i < whites.size(); i++) {
			String pkgName = whites.get(i);
			if (i == 0) {
				keyTemp.append(pkgName);
			} else {
				keyTemp.append("|").append(pkgName);
			}
		}
		SharedPreferenceUtil.putWhiteList(keyTemp.toString());

	}

	public static ArrayList<String> getWhiteList () {
		String keyword = getKeyString(MEMORY_CLEAN_WHITE_LIST,"");
		ArrayList<String> list =new ArrayList<String>();
		if (!TextUtils.isEmpty(keyword)) {
			// split takes a regex, so the pipe must be escaped; trailing empty pieces are dropped,
			// but an empty piece between two separators is kept as "".
			String keyArray[] = keyword.split("\\|");
			List<String> whites = Arrays.asList(keyArray);
			for (String pkgName : whites) {
				// Removes duplicates while keeping first-seen order, e.g. "a|b|a" yields [a, b].
				if (!list.contains(pkgName)) {
					list.add(pkgName);
				}
			}
			return list;
		} else {
			// Whether nothing or an empty string was stored, the caller gets a new empty list
			// rather than null.
			return list;
		}
	}

	public static long getAppCleanTime() {
		return getKeyLong(RUNNING_APP_CLEAN_TIME, 0);
	}

	public static void setAppCleanTime(long time) {
		putKeyLong(RUNNING_APP_CLEAN_TIME, time);
	}

	private static int getGuideVer() {
		return getKeyInt(GUIDE_VER, 0);
	}

	/**
	 * Records the guide version the user has seen, so isNeedShowGuide returns false for that same
	 * version afterwards.
	 */
	public static void synGuiVer(int ver) {
		 putKeyInt(GUIDE_VER,ver);
	}

	/**
	 * Tests only for inequality, with 0 as the stored default: with nothing saved,
	 * isNeedShowGuide(3) is true; after synGuiVer(3) it is false; a lower ver such as 2 is true
	 * again.
	 */
	public static boolean isNeedShowGuide(int ver) {
		if (ver != getGuideVer()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses the same '|' join as putWhiteList but under its own key; getIgnoreVersions reverses it
	 * with the same splitting and de-duplication.
	 */
	public static void putIgnoreVersions (Context context, ArrayList<String> versions) {
		StringBuffer keyTemp = new StringBuffer("");
		for (int i = 0; i < versions.size(); i++) {
			String version = versions.get(i);
			if (i == 0) {
				keyTemp.append(version);
			} else {
				keyTemp.append("|").append(version);
			}
		}
		SharedPreferenceUtil.putKeyString(IGNORE_UPDATE_VERSION, keyTemp.toString());
	}

	public static ArrayList<String> getIgnoreVersions () {
		String keyword = SharedPreferenceUtil.getKeyString(IGNORE_UPDATE_VERSION, "");
		ArrayList<String> list =new ArrayList<>();
		if (!TextUtils.isEmpty(keyword)) {
			String keyArray[] = keyword.split("\\|");
			List<String> ignoreVer = Arrays.asList(keyArray);
			for (String version : ignoreVer) {
				if (!list.contains(version)) {
					list.add(version);
				}
			}
			return list;
		} else {
			return list;
		}
	}

}
