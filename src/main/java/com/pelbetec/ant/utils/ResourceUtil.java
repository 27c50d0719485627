package com.pelbetec.ant.utils;

import android.content.Context;

import com.norsavia.core.StreamUtils;
import com.pelbetec.ant.SecurityApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceUtil {

	/** Copies an asset of the APK to destPath. Returns false when it cannot. */
	public static boolean copyFileFromApk(String assetName, String destPath) {
		try {
			InputStream in = SecurityApplication.getInstance().getAssets().open(assetName);
			return copy(in, new File(destPath));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Copies a raw resource to dest, over an existing file only when overwrite is set. */
	public static boolean copyFileFromRaw(int rawId, File dest, Context context, boolean overwrite) {
		if (dest.exists() && !overwrite) {
			return true;
		}
		try {
			return copy(context.getResources().openRawResource(rawId), dest);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static boolean copy(InputStream in, File dest) throws IOException {
		try {
			dest.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(dest);
			try {
				StreamUtils.copyStream(in, out);
			} finally {
				out.close();
			}
			return true;
		} finally {
			in.close();
		}
	}
}
