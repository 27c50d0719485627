/*
 * Receives exam progress in order: engine init, per-app start and finish with a percent, scan
 * finish or error, then the running-apps phase with its process list and the protection phase with
 * its count.
 */
package com.pelbetec.ant.exam;

import com.pelbetec.ant.ScanEng.ApkInfo;
import com.pelbetec.ant.process.ProcessModel;

import java.util.List;

public interface IExamCallback {
	
	public void onScanEngInitStart();
	
	public void onScanEngInitFinish();
	
	public void onStart();
	
	public void onPause();
	
	public void onScanFinish();
	
	public void onError();
	
	public void onScanOneFinish(ApkInfo apkInfo, List<ApkInfo> preScanList);
	
	public void onScanOneStart(ApkInfo apkInfo, List<ApkInfo> preScanList, float percent);
	
	public void onScanRunningAppsStart();
	
	public void onScanRunningAppsFinish(List<ProcessModel> container);
	
	public void onScanProtectionStart();
	
	public void onScanProtectionFinish(int count);
}
