/*
 * Downloads the update package named in a CheckResult and reports every outcome through an
 * IDownloadListener. download connects and rejects HTTP status 400 and above. It picks the SD card
 * or internal temp dir with more than twice the content length free. It streams into "<path>.tmp"
 * while hashing with MD5 and reporting percent, and renames the file to mobosecurity.apk only when
 * the length and MD5 match. It blocks on network I/O, so the shown caller runs it on its own
 * thread.
 */
package com.pelbetec.ant.update;

import com.pelbetec.ant.utils.FileUtil;
import com.pelbetec.ant.utils.SdcardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

public class PkgDownloader {

	/**
	 * Used for both the connect and the read timeout, in milliseconds (30 s).
	 */
	protected static final int HTTP_TIMEOUT = 30000;
	public static final String DOWN_FILE_NAME = "mobosecurity.apk";

	public static interface IDownloadListener {
		void onDownStart();
		void onDownFinish(String apkPath);
		void onDownError();
		void onDiskNotEnough();
		void onProgressUpdate(int progress);
	}
	
	public static void download(CheckResult result, IDownloadListener listener) {
		// These flags let finally close only the streams that were actually opened.
		boolean isInputOpen = false;
		boolean isOutputOpen = false;
		InputStream is = null;
		FileOutputStream out = null;
		String path = null;
		try {			
			int size = 0;
			int recved = 0;
			int resCode;
			URL url = new URL(result.getDownUrl());
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(HTTP_TIMEOUT);
			conn.setReadTimeout(HTTP_TIMEOUT);
			try {
				conn.connect();
			} catch (IOException ex) {
				listener.onDownError();
				return;
			}
			/* Fail on an HTTP error status */
			if (conn instanceof HttpURLConnection) {
				HttpURLConnection http = (HttpURLConnection) conn;
				resCode = http.getResponseCode();
				if (resCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
					listener.onDownError();
					return;
				}
			}
			/* Count bytes in file to be downloaded */
			size = conn.getContentLength();
			// A 10 MB package needs more than 20 MB free; an unknown length gives -1, so size*2 is
			// -2 and any free space passes.
			if(SdcardUtil.getAvailableExternalMemorySize()>size*2){
				path = FileUtil.getSdcardTmpDir();
			}
			if(path==null && SdcardUtil.getAvailableInternalMemorySize()>size*2){
				path = FileUtil.getInternalTmpDir();
			}
			if(path==null){
				listener.onDiskNotEnough();
				return;
			}
			if(!new File(path).exists()){
				new File(path).mkdirs();
			}
			path = FileUtil.addSlash(path)+DOWN_FILE_NAME;
			recved = 0;
			int newProgress = 0;
			int updateProgress = 0;
			is = conn.getInputStream();
			isInputOpen = true;
			byte[] buf = new byte[8192]; // 8K buffer
			MessageDigest digest = MessageDigest.getInstance("MD5");
			File file = new File(path+".tmp");
			out = new FileOutputStream(file);
			isOutputOpen = true;
			while (true) {
				int numread = is.read(buf);
				if (numread <= 0)
					break;
				out.write(buf, 0, numread);
				digest.update(buf, 0, numread);
				recved = recved + numread;
				// Percent of bytes received, e.g. 4096 of 8192 gives 50. The listener fires only
				// when the integer percent rises, so there are at most about 100 calls; with an
				// unknown size the value is negative and no updates fire.
				newProgress = (int) ((double) recved * 100.0 / size);
				if (newProgress > updateProgress) {
					updateProgress = newProgress;
					listener.onProgressUpdate(updateProgress);
				}
			}
			String expectedMd5 = result.getMd5();
			// A known size must equal the bytes received. The expected MD5 must be present and
			// match the lowercase hex digest, ignoring case and surrounding spaces. When the size
			// is unknown, only the MD5 check applies.
			if ((size > 0 && size != recved) || expectedMd5 == null
					|| !expectedMd5.trim().equalsIgnoreCase(toHex(digest.digest()))) {
				listener.onDownError();
				return;
			}
			file.renameTo(new File(path));
			// A file in the internal temp dir gets mode 644 so other processes can read it; an SD
			// card file is left as is.
			if(path.contains(FileUtil.getInternalTmpDir())){
				FileUtil.chmodFile(path, "644");
			}
			listener.onDownFinish(path);
		} catch (Exception ex) {
			listener.onDownError();
		} finally {
			if (isInputOpen) {
				try {
					is.close();
				} catch (IOException ex) {					
				}
			}
			if (isOutputOpen) {
				try {
					out.close();
				} catch (IOException ex) {
				}
			}
			try{
				// Runs on every exit; after a successful rename the .tmp file is gone, so this
				// only removes partial or rejected downloads.
				new File(path+".tmp").delete();
			}catch(Exception e){
			}
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff stops negative bytes from sign-extending, so 0xAB prints as "ab"
			// and each byte gives exactly two digits.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

}
