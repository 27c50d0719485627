package com.pelbetec.ant.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.pelbetec.ant.SecurityApplication;

import java.io.File;

public class AppUtil {

	private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

	/** True when the Google Play store app is installed. */
	public static boolean isGPAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GOOGLE_PLAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void startNetworkSettting(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Asks the system installer to install the APK at path. */
	public static void installPkg(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		SecurityApplication.getInstance().startActivity(intent);
	}

	public static boolean isAppInstalled(String pkgName) {
		try {
			SecurityApplication.getInstance().getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
