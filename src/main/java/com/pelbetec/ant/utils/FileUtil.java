package com.pelbetec.ant.utils;

import android.os.Environment;

import com.pelbetec.ant.SecurityApplication;

import java.io.File;
import java.io.IOException;

public class FileUtil {

	public static String addSlash(String path) {
		return path.endsWith("/") ? path : path + "/";
	}

	/** The app's temporary folder on the external storage. */
	public static String getSdcardTmpDir() {
		return new File(Environment.getExternalStorageDirectory(), "security/tmp").getAbsolutePath();
	}

	/** The app's temporary folder in its own files folder. */
	public static String getInternalTmpDir() {
		return new File(SecurityApplication.getInstance().getFilesDir(), "tmp").getAbsolutePath();
	}

	/** Sets the file's mode, e.g. "755", and waits for chmod to end. */
	public static void chmodFile(String path, String mode) {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
