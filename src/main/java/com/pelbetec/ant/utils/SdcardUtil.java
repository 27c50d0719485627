package com.pelbetec.ant.utils;

import android.os.Environment;
import android.os.StatFs;

public class SdcardUtil {

	public static boolean isValidExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free bytes on the external storage, 0 when it is not mounted. */
	public static long getAvailableExternalMemorySize() {
		if (!isValidExternalStorage()) {
			return 0;
		}
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
	}

	public static long getAvailableInternalMemorySize() {
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}
}
