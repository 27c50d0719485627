/*
 * Reports whether the device has an su binary, found by looking for "su" in three system bin
 * directories once, when the single shared instance is built.
 */
package com.pelbetec.ant.rootkit;

import java.io.File;

public class SuKit {

	private static SuKit mInstance = new SuKit();

	private final String[] bin_dirs = { "/system/sbin/", "/system/xbin/",
			"/system/bin/" };

	public static SuKit getInstance() {
		return mInstance;
	}

	/**
	 * Instance initializers run in textual order, so bin_dirs is already set when hasSuCommand
	 * runs here; placing this above bin_dirs would hand the lookup a null array.
	 */
	private final boolean mIsMobileRoot = hasSuCommand();

	private boolean hasSuCommand() {
		String rootpath = getCmdPath("su");
		return (rootpath != null);
	}

	// Bare command names are looked up in the system bin dirs; paths are returned as given.
	private String getCmdPath(String cmd) {
		if (cmd.indexOf('/') == -1) {
			for (int i = 0; i < bin_dirs.length; i++) {
				try {
					String str = bin_dirs[i] + cmd;
					File file = new File(str);
					if (file.exists()) {
						return str;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		return cmd;
	}

	public boolean isMobileRoot() {
		return mIsMobileRoot;
	}
}
