/*
 * Runs a virus-database update through ScanEngImpl and passes its start and finish callbacks on to
 * every monitor registered with addMonitor. Monitors are one-shot: the list is emptied after
 * onFinish, so a caller must register again before each update.
 */
package com.pelbetec.ant.update;

import com.pelbetec.ant.ScanEng.IScanEng;
import com.pelbetec.ant.ScanEng.IUpdateCallback;
import com.pelbetec.ant.ScanEng.ScanEngImpl;
import com.pelbetec.ant.SecurityApplication;

import java.util.ArrayList;
import java.util.List;

public class KavUpdater {

	public static void addMonitor(IUpdateMonitor monitor){
		mMonitors.add(monitor);
	}
	
	public static void update(){
		IScanEng se = new ScanEngImpl(SecurityApplication.getInstance());
		// Each call builds a fresh engine, yet overlapping updates all notify and then clear the
		// same static monitor list.
		se.updateVirusDb(new IUpdateCallback() {
			@Override
			public void onStart() {
				for(IUpdateMonitor monitor : mMonitors){
					monitor.onStart();
				}
			}
			@Override
			public void onFinish(int result) {
				for(IUpdateMonitor monitor : mMonitors){
					monitor.onFinish(result);
				}
				mMonitors.clear();
			}
		});
	}
	
	private static List<IUpdateMonitor> mMonitors = new ArrayList<IUpdateMonitor>();
	
	public interface IUpdateMonitor{
		void onStart();
		void onFinish(int result);
	}
}
