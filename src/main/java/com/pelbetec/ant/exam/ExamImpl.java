/*
 * Runs an exam by starting a scan engine and relaying each engine event to the caller's
 * IExamCallback through the inner ScanAppCallback. After the engine reports its scan finished, two
 * more phases run in order on the same thread: one fills memory sizes into the list of running
 * processes, the other counts protection gaps. stopExam, pauseExam and resumeExam do nothing until
 * startExam has created an engine. Every relay checks mCallback for null, so an exam started
 * without a callback still runs.
 */
package com.pelbetec.ant.exam;

import android.app.ActivityManager;
import android.content.Context;

import com.pelbetec.ant.ScanEng.ApkInfo;
import com.pelbetec.ant.ScanEng.IScanCallback;
import com.pelbetec.ant.ScanEng.IScanEng;
import com.pelbetec.ant.ScanEng.ScanEngImpl;
import com.pelbetec.ant.process.ProcessHelper;
import com.pelbetec.ant.process.ProcessModel;
import com.pelbetec.ant.process.ProcessScanner;
import com.pelbetec.ant.utils.SharedPreferenceUtil;

import java.util.List;

public class ExamImpl implements IExam{
	private Context mContext;
	/**
	 * Replaced on each startExam; the inner adapter reads it at event time, so events always reach
	 * the latest callback.
	 */
	private IExamCallback mCallback;
	private IScanEng mScanEng;
	
	public ExamImpl(Context c) {
		mContext = c;
	}
	
	@Override
	public void startExam(IExamCallback callback, int count) {
		mCallback = callback;
		// Each start builds a fresh engine and overwrites mScanEng, so stop, pause and resume act
		// on the engine from the most recent start.
		mScanEng = new ScanEngImpl(mContext);
		mScanEng.startScan(new ScanAppCallback(), count);
	}
	
	@Override
	public void stopExam() {
		if(mScanEng != null) {
			mScanEng.stopScan();
		}
	}

	@Override
	public void pauseExam() {
		if(mScanEng != null) {
			mScanEng.pauseScan();
		}
	}

	@Override
	public void resumeExam() {
		if(mScanEng != null) {
			mScanEng.resumeScan();
		}
	}

	private void scanRunningApp() {
		if(mCallback != null) {
			mCallback.onScanRunningAppsStart();
		}
		// The memory sizes are written into these same models before the list goes to
		// onScanRunningAppsFinish.
		List<ProcessModel> tempList = ProcessScanner.getRunningList();
		
		ActivityManager activityMgr=(ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		for(ProcessModel processModel:tempList){
			processModel.setSize(ProcessHelper.getProcessMemory(activityMgr, processModel));
		}
		if(mCallback != null) {
			mCallback.onScanRunningAppsFinish(tempList);
		}
	}
	
	private void scanProtection() {
		if(mCallback != null) {
			mCallback.onScanProtectionStart();
		}
		// The result is 0 or 1: it is 1 only when database auto-update is switched off, and 0 when
		// it is on.
		int tempProtectedCount = 0;
		if(!SharedPreferenceUtil.isDatabaseAutoUpdateOpen()){
			tempProtectedCount++;
		}
		if(mCallback != null) {
			mCallback.onScanProtectionFinish(tempProtectedCount);
		}
	}
	
	/**
	 * Adapts engine events to the exam callback; most events pass straight through.
	 */
	class ScanAppCallback implements IScanCallback {

		@Override
		public void onScanEngInitStart() {
			if(mCallback != null) {
				mCallback.onScanEngInitStart();
			}
		}

		@Override
		public void onScanEngInitFinish() {
			if(mCallback != null) {
				mCallback.onScanEngInitFinish();
			}
		}

		@Override
		public void onStart() {
			if(mCallback != null) {
				mCallback.onStart();
			}
		}

		@Override
		public void onPause() {
			if(mCallback != null) {
				mCallback.onPause();
			}
		}

		@Override
		public void onScanFinish() {
			if(mCallback != null) {
				mCallback.onScanFinish();
			}
			// The caller hears onScanFinish first, then both extra phases run synchronously before
			// this method returns.
			scanRunningApp();
			scanProtection();
		}

		@Override
		public void onError() {
			if(mCallback != null) {
				mCallback.onError();
			}
		}

		@Override
		public void onScanOneFinish(ApkInfo apkInfo, List<ApkInfo> preScanList) {
			if(mCallback != null) {
				mCallback.onScanOneFinish(apkInfo, preScanList);
			}
		}

		@Override
		public void onScanOneStart(ApkInfo apkInfo, List<ApkInfo> preScanList,
				float percent) {
			if(mCallback != null) {
				mCallback.onScanOneStart(apkInfo, preScanList, percent);
			}
		}
		
	}

}
