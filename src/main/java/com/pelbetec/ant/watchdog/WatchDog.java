/*
 * Starts a native helper process. makeWatchdogArgs copies the raw resource cwd into the app's
 * files directory, marks it executable and pairs its path with the current user's serial number;
 * launchWatchdog runs that command on a new thread after a two-second pause. Any failure is
 * swallowed: with no arguments nothing is launched, and a failed serial lookup yields "-2".
 */
package com.pelbetec.ant.watchdog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelbetec.ant.R;
import com.pelbetec.ant.SecurityApplication;
import com.pelbetec.ant.utils.FileUtil;
import com.pelbetec.ant.utils.ResourceUtil;

import java.io.File;
import java.lang.reflect.Method;

public class WatchDog {


	/**
	 * Returns null if any step throws, for example when the copy or chmod fails.
	 */
	private static String[] makeWatchdogArgs() {
		String[] result = null;
		try {
			Context context = SecurityApplication.getInstance();
			// get data dir
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			String dataDir = info.applicationInfo.dataDir;
			// copy file
			File cwatchdog = new File(FileUtil.addSlash(dataDir) + "files/cwd");
			
			ResourceUtil.copyFileFromRaw(R.raw.cwd, cwatchdog, context, true);
			// chmod
			FileUtil.chmodFile(cwatchdog.getAbsolutePath(), "755");
			// build run parameters
			result = new String[] { cwatchdog.getAbsolutePath(),
					getCurrentUserSerialNumber(context) };
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Does nothing when the arguments could not be built; the exec runs once, off the caller's
	 * thread.
	 */
	public static void launchWatchdog() {
		final String[] args = makeWatchdogArgs();
		if (null != args) {
			new Thread() {
				public void run() {
					try {
						Thread.sleep(2000);
						Runtime.getRuntime().exec(args);
					} catch (Exception e) {
					}
				}
			}.start();
		}
	}

	/**
	 * Process.myUserHandle and UserManager.getSerialNumberForUser are reached by reflection, and
	 * any exception, including a missing method, leaves the default "-2".
	 */
	public static String getCurrentUserSerialNumber(Context context) {
		String user = "-2";
		try {
			// "user" is the system service name for UserManager; a null service also keeps the
			// default.
			Object userManager = context.getSystemService("user");
			if(userManager != null){
				Method myUserHandleMethod = android.os.Process.class
						.getMethod("myUserHandle", (Class<?>[]) null);
				Object myUserHandle = myUserHandleMethod.invoke(
						android.os.Process.class, (Object[]) null);
		
				Method getSerialNumberForUser = userManager.getClass().getMethod(
						"getSerialNumberForUser", myUserHandle.getClass());
		
				long userSerial = (Long) getSerialNumberForUser.invoke(userManager,
						myUserHandle);
				user = String.valueOf(userSerial);
			}
		} catch (Exception e) {
		}

		return user;
	}
}
