/*
 * Wraps the NorsaVia scanning SDK behind IScanApi and acts as its own scan and update listener, so
 * SDK events set fields that the synchronous calls read afterwards. initSdk must run first: it
 * unpacks the bundled bases, applies the license, starts the SDK and records the database version.
 * scanApk points mScanningInfo at the app before scanning, and onScanEvent writes a black verdict
 * into it. updateDatabase resets update_result, and onUpdateEvent overwrites it when the update
 * task finishes.
 */
package com.pelbetec.ant.ScanEng;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelbetec.ant.R;
import com.norsavia.antivirus.iface.NorsaVia;
import com.norsavia.antivirus.iface.NorsaViaInstance;
import com.norsavia.antivirus.iface.ScannerConstants;
import com.norsavia.antivirus.iface.ScannerEventListener;
import com.norsavia.antivirus.iface.UpdateEventListener;
import com.norsavia.antivirus.iface.UpdaterConstants;
import com.norsavia.antivirus.iface.VirusDbInfo;
import com.norsavia.license.SdkLicense;
import com.norsavia.license.SdkLicenseFactory;
import com.norsavia.shared.iface.Utility;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class KasperskyApi implements IScanApi, ScannerEventListener,
		UpdateEventListener {
	private NorsaVia mKavComponent;
	private boolean bScanning = false;
	private SdkLicense mLicense;
	/**
	 * Written by onUpdateEvent while updateBases runs and read by updateDatabase afterwards.
	 */
	private int update_result = IUpdateCallback.UPDATE_SUCCESS;
	/**
	 * Timestamp of the bases in epoch milliseconds, stamped on each scanned ApkInfo as kvalVer; it
	 * is 0 when the SDK gives no info or the date fails to parse.
	 */
	private long mDbVer = 0;

	private ApkInfo mScanningInfo;

	private static final String BASE_URL = "https://ftp.dorrarex.com";

    private final static String KEY = "YOUR_LICENSE_KEY";

	KasperskyApi() {

	}

	@Override
	public int initSdk(Context ctx) {
		mKavComponent = NorsaViaInstance.getInstance();
		File bases = ctx.getDir("bases", 0);

		Utility.extractAvBasesFromResource(ctx, bases.toString(),
				R.raw.avbases);

		File tmp = ctx.getDir("scan_tmp", 0);
        File monitor_tmp = ctx.getDir("monitor_tmp", 0);
		int retCode;
		mLicense = SdkLicenseFactory.getInstance();
		retCode = mLicense.setLicenseKey(KEY);
		if (retCode != 0) {
			return SDK_ERROR;
		}
		retCode = mKavComponent.initSdk(ctx, bases.toString(), tmp.toString(),
                monitor_tmp.toString(), mLicense);
		// Read before retCode is checked, so the version is recorded even when the SDK fails to
		// start.
		mDbVer = getDbVer();
		if (retCode != 0)
			return SDK_ERROR;
		return SDK_OK;
	}

	@Override
	public int onScanEvent(int type, int category, String scanObjectPath,
			String virusName, String objectName) {
		// Only detection events build a verdict, and other event types leave the app's MalInfo as
		// it was; every event gets EVENT_RESULT_OK back.
		if (ScannerConstants.EVENT_DETECT == type) {
			Log.e("", "virus name = " + virusName);
			Log.e("", "path  = " + objectName);
			MalInfo malInfo = new MalInfo();
			malInfo.virusName = virusName;
			malInfo.virusType = MalInfo.APP_BLACK;
			malInfo.engType = MalInfo.ENG_KP;
			mScanningInfo.malInfo = malInfo;
		}
		return ScannerConstants.EVENT_RESULT_OK;
	}

	@Override
	public synchronized ApkInfo scanApk(ApkInfo info) {

        // Refuses a null info, an empty path, or a call while another scan is marked as running.
        if (info == null || TextUtils.isEmpty(info.path) || bScanning)
            return null;

        bScanning = true;
        // mScanningInfo must be set before scanFile, because onScanEvent writes a found verdict
        // into it during that call.
        mScanningInfo = info;
        info.kvalVer = mDbVer;
        int retCode = mKavComponent.scanFile(info.path,
                ScannerConstants.SCAN_MODE_SKIP_RISKWARE_ADWARE | ScannerConstants.SCAN_MODE_ARCHIVED,
                ScannerConstants.CLEAN_MODE_DONTCLEAN, this, true);

        // ScanProcessContainer处理扫描过程中的事件

        if (retCode != 0) {
            // A failed scan clears any verdict, so the app then reads as gray through ApkInfo's
            // null handling.
            info.malInfo = null;
        }
        bScanning = false;

        // The verdict reaches the caller through info.malInfo, which is set during scanFile; the
        // value returned here is null.
        return null;
	}

	@Override
	public int updateDatabase(Context ctx) {
		File outputDir = ctx.getDir("", Context.MODE_PRIVATE);
		File tempDb = new File(outputDir, "bases.tmp");
		update_result = IUpdateCallback.UPDATE_SUCCESS;

		int retCode = mKavComponent.updateBases(BASE_URL, tempDb.toString(),
				this);
		int result = IUpdateCallback.UPDATE_SUCCESS;
		// Even on success, the result is NO_NEED_UPDATE when the listener saw no new bases; codes
		// -1, -2 and -4 all map to UNKONW_ERROR, and any other nonzero code passes on the
		// listener's result.
		if (retCode == 0) {
			if (update_result == IUpdateCallback.NO_NEED_UPDATE) {
				result = IUpdateCallback.NO_NEED_UPDATE;
			}
		} else {
			if (retCode == -1) {
				result = IUpdateCallback.UNKONW_ERROR;
			} else if (retCode == -2) {
				result = IUpdateCallback.UNKONW_ERROR;
			} else if (retCode == -4) {
				result = IUpdateCallback.UNKONW_ERROR;
			} else {
				result = update_result;
			}

		}
		return result;
	}

	@Override
	public boolean onUpdateEvent(int type, int subtype) {

		// Only the task-finished event sets a result; a missing connection maps to CANNOT_APPLIED,
		// and both "no new bases" and a cancel for an incorrect date map to NO_NEED_UPDATE.
		if (type == UpdaterConstants.UPDATE_EVENT_TASK_FINISHED) {
			if (subtype == UpdaterConstants.UPDATE_RESULT_DBUPDATE_FAILED_NO_CONNECTION) {
				update_result = IUpdateCallback.CANNOT_APPLIED;
			} else if (subtype == UpdaterConstants.UPDATE_RESULT_DBUPDATE_NO_NEW_BASES) {
				update_result = IUpdateCallback.NO_NEED_UPDATE;
			} else if (subtype == UpdaterConstants.UPDATE_RESULT_DBUPDATE_FAILED) {
				update_result = IUpdateCallback.DATABASE_CORRUPT;
			} else if (subtype == UpdaterConstants.UPDATE_RESULT_DBUPDATE_CANCELED) {
				update_result = IUpdateCallback.UNKONW_ERROR;
			} else if (subtype == UpdaterConstants.UPDATE_RESULT_DBUPDATE_CANCELED_DATE_INCORRECT) {
				update_result = IUpdateCallback.NO_NEED_UPDATE;
			} else if (subtype == UpdaterConstants.UPDATE_RESULT_DBUPDATE_SUCCESS) {
				update_result = IUpdateCallback.UPDATE_SUCCESS;
			} else {
				update_result = IUpdateCallback.UNKONW_ERROR;
			}
		}

		return false;
	}

	@Override
	public long getDBVersion() {
		return mDbVer;
	}

	private long getDbVer() {
		VirusDbInfo info = mKavComponent.getVirusDbInfo();
		return info == null ? 0 : dbInfoToLong(info);

	}

	/**
	 * Joins the fields unpadded as year/month/day hour:minute:second, which dateToLong's
	 * single-letter pattern accepts, since each letter matches one or more digits.
	 */
	public long dbInfoToLong(VirusDbInfo info) {
		StringBuilder sb = new StringBuilder();
		sb.append(info.mYear).append("/").append(info.mMonth).append("/")
				.append(info.mDay).append(" ").append(info.mHour)
				.append(":").append(info.mMinute).append(":")
				.append(info.mSecond);
		return dateToLong(sb.toString());
	}

	/**
	 * Parses in the device's default time zone, so the same bases give different values in
	 * different zones; a parse failure returns 0.
	 */
	public long dateToLong(String date_str) {
		long rtn_date = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("y/M/d H:m:s");
		Date date = null;
		try {
			date = sdf.parse(date_str);
		} catch (ParseException e) {
			return rtn_date;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		rtn_date = c.getTimeInMillis();
		return rtn_date;
	}

}
