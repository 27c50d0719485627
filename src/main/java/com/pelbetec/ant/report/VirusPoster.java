package com.pelbetec.ant.report;

import com.pelbetec.ant.ScanEng.ApkInfo;
import com.pelbetec.ant.http.MoboHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports the flagged apps to the server off the UI thread.
 */
public class VirusPoster {

	private static final String URL = "http://server.example/android/reportVirus.htm";

	public static void upload(List<ApkInfo> virusList) {
		if (virusList == null || virusList.size() == 0) {
			return;
		}
		final List<ApkInfo> copy = new ArrayList<ApkInfo>(virusList);
		new Thread() {
			@Override
			public void run() {
				for (ApkInfo info : copy) {
					Map<String, String> form = new HashMap<String, String>();
					form.put("pkgname", info.getPkgName());
					form.put("appname", info.getAppName());
					form.put("virusname", info.getVirusName());
					try {
						MoboHttpClient.getInstance().executePostHttp(URL, form);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
}
