/*
 * Reads device-wide and per-process memory figures. Total RAM comes from the first line of
 * /proc/meminfo and is cached in a static field, while available RAM comes from
 * ActivityManager.getMemoryInfo; getUsedMemoryPercentage combines the two. Per-process PSS is
 * fetched through getMemoryInfosByPids. getProcessMemory reads each process's total through
 * getTotalPssMemory, which calls getTotalPss by reflection, and getDetailMem reads the fields and
 * getTotalPss directly. Both reflected Method objects are looked up once and kept in static fields
 * for later calls.
 */
package com.pelbetec.ant.process;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.TextUtils;

import com.pelbetec.ant.SecurityApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;

public class ProcessHelper {

	/**
	 * Total RAM in bytes, cached only after a positive read; while it is -1 or 0, getTotalMem
	 * reads /proc/meminfo again.
	 */
	private static long sTotalMem = -1;
	
	/**
	 * Looked up on first use and reused by every later reflective call.
	 */
	private static Method sMethodGetTotalPss  = null;
	private static Method sMethodGetProcessMemoryInfo = null;
	
	/**
	 * 获取当前内存可用的内存
	 * @return
	 */
	public static ActivityManager.MemoryInfo getMemoryInfo() {
		// Filled in place by ActivityManager; availMem is in bytes.
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityMgr = (ActivityManager) SecurityApplication
				.getInstance()
				.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityMgr.getMemoryInfo(memoryInfo);
		return memoryInfo;
	}

	/**
	 * 获取系统总内存
	 * @return
	 */
	@SuppressWarnings("resource")
	public static long getTotalMem() {
		
		if(sTotalMem > 0){
			return sTotalMem;
		}
		
		String path = "/proc/meminfo";
		String firstLine = null;
		long totalRam = 0;
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader br = new BufferedReader(fileReader, 8192);
			firstLine = br.readLine();// meminfo
			if (!TextUtils.isEmpty(firstLine)) {
				// Takes the text between the colon and "kB". A first line "MemTotal:   2048000 kB"
				// gives "2048000", stored as 2048000 * 1024 = 2097152000 bytes.
				String totalMemStr = firstLine.substring(
						firstLine.indexOf(":") + 1,
						firstLine.indexOf("kB")).trim();
				totalRam = Integer.valueOf(totalMemStr);
			}
			br.close();
			sTotalMem = totalRam * 1024;
		} catch (Exception e) {
			// Returns 1 without caching, so the next call tries the file again.
			return 1;
		}	
		return sTotalMem;
	}
	
	/**
	 * 获取内存使用百分比
	 * 
	 * @return
	 */
	public static int getUsedMemoryPercentage() {
		long totalMemory = getTotalMem();
		ActivityManager.MemoryInfo memoryInfo = getMemoryInfo();
		long usedMemory = totalMemory - memoryInfo.availMem;
		// Multiplies before dividing to keep integer precision: total 4000, available 1000 gives
		// 3000 * 100 / 4000 = 75.
		return (int) (usedMemory * 100 / totalMemory);
	}

	/**
	 * 获取进程在内存里的大小
	 * @param am
	 * @param model
	 * @return
	 */
	public static long getProcessMemory(ActivityManager am, ProcessModel model) {
				
		int length = model.getPids().size();

		int[] pids = new int[length];

		long totalMem = 0;

		for (int i = 0; i < length; i++) {
			pids[i] = model.getPids().get(i);
		}
		try {
			// Relies on the returned array lining up with pids by index. An exception keeps
			// whatever was summed so far.
			Debug.MemoryInfo[] memoryInfoArray = getMemoryInfosByPids(am, pids);
			for (int i = 0; i < length; i++) {
				totalMem += getTotalPssMemory(memoryInfoArray[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// getTotalPss reports kB, so the sum is scaled to bytes here.
		return totalMem * 1024;// Byte
	}

	/**
	 * 反射调用getTotalPss
	 * @param mi
	 * @return
	 */
	private static int getTotalPssMemory(Debug.MemoryInfo mi) {
		int tmpMem = 0;
		try {
			if (sMethodGetTotalPss == null) {
				// Taken from the class of the first MemoryInfo passed in; a failed lookup or call
				// yields 0 for that process.
				sMethodGetTotalPss = mi.getClass().getMethod("getTotalPss");
			}
			tmpMem = (Integer) sMethodGetTotalPss.invoke(mi);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tmpMem;
	}

	/**
	 * 反射调用getProcessMemoryInfo
	 * @param am
	 * @param pids
	 * @return
	 */
	private static Debug.MemoryInfo[] getMemoryInfosByPids(ActivityManager am,
			int[] pids) {
		Debug.MemoryInfo[] tempInfo = null;
		try {
			if (sMethodGetProcessMemoryInfo == null) {
				sMethodGetProcessMemoryInfo = ActivityManager.class.getMethod("getProcessMemoryInfo",
						int[].class);
			}
			// Stays null if the reflective call fails.
			tempInfo = (Debug.MemoryInfo[]) sMethodGetProcessMemoryInfo.invoke(am, pids);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempInfo;
	}

	/**
	 * 获取某个进程在内存中分布
	 * 
	 * <br>
	 * 格式: <br>
	 * long[]: <br>
	 * [0]: nativePss<br>
	 * [1]: dalvikPss<br>
	 * [2]: totalPss
	 * 
	 * @param pids 进程id列表
	 * @return
	 */
	public static long[] getDetailMem(int[] pids){
		long result[] = null;
		
		if(pids == null || pids.length <= 0){
			return result;
		}
		
		result = new long[3];
		
		ActivityManager activityMgr = (ActivityManager) SecurityApplication
				.getInstance()
				.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		
		
		Debug.MemoryInfo[] infos = getMemoryInfosByPids(activityMgr, pids);
		
		// Sums native, Dalvik and total PSS over all given processes into slots 0, 1 and 2, in the
		// kB units MemoryInfo reports.
		for (Debug.MemoryInfo item : infos) {
			result[0] += item.nativePss;
			result[1] += item.dalvikPss;
			result[2] += item.getTotalPss();
		}
		
		return result;
	}
}
