/*
 * Forwards package-added and package-removed broadcasts to the InstallManager singleton, taking
 * the package name from the URI. Nothing is forwarded while real-time protection is off.
 */
package com.pelbetec.sercurity.installmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelbetec.ant.utils.SharedPreferenceUtil;

public class InstallRecevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The manager is obtained before the protection check, so even an ignored broadcast
		// creates it and starts its scan thread.
		InstallManager installManager = InstallManager.getIns(context);
		if (intent!=null && SharedPreferenceUtil.isRealTimeProtected()) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				Uri data = intent.getData();
				// For the data URI "package:com.foo.bar", the scheme-specific part is
				// "com.foo.bar".
				String pkgName = data.getSchemeSpecificPart();
				installManager.onInstall(pkgName);

			} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				Uri data = intent.getData();
				String pkgName = data.getSchemeSpecificPart();
				installManager.onRemove(pkgName);
			}
		}
	}

}
