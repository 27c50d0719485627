package com.pelbetec.ant.process;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.pelbetec.ant.SecurityApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rules that keep a package out of the process lists: launcher apps, the whitelist and the apps
 * cleaned in the last interval.
 */
public class ProcessFilter {

	/** A launcher app: one that handles ACTION_MAIN with CATEGORY_HOME. */
	public boolean isHomeFilter(String pkg) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		PackageManager pm = SecurityApplication.getInstance().getPackageManager();
		List<ResolveInfo> homes = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo info : homes) {
			if (info.activityInfo != null && pkg.equals(info.activityInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

	public boolean isInWhiteList(ArrayList<String> whiteList, String pkg) {
		return whiteList != null && whiteList.contains(pkg);
	}

	/** True only while the ignore interval runs and the app was cleaned in it. */
	public boolean isInIgnoreList(HashMap<String, AppModel> ignoreList, String pkg, boolean isIgnore) {
		return isIgnore && ignoreList != null && ignoreList.containsKey(pkg);
	}
}
