package com.pelbetec.ant.antivirus;

import com.pelbetec.ant.ScanEng.ApkInfo;
import com.pelbetec.ant.process.ProcessModel;

import java.util.List;

/**
 * A static one-shot handoff of results between screens.
 */
public class ScanResultManager {
	private static List<ApkInfo> sVirusList;
	private static List<ProcessModel> sRunningList;
	public static void setVirusList(List<ApkInfo> l) {
		sVirusList = l;
	}

	/**
	 * Returns the stored list and clears it, so only the first call after setVirusList sees it.
	 */
	public static List<ApkInfo> getVirusList() {
		List<ApkInfo> l = sVirusList;
		sVirusList = null;
		return l;
	}

	public static List<ProcessModel> getRunningList() {
		List<ProcessModel> l = sRunningList;
		sRunningList = null;
		return l;
	}
	public static void setRunningList(List<ProcessModel> child) {
		sRunningList = child;
	}

}
