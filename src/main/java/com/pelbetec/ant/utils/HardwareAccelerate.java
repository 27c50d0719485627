package com.pelbetec.ant.utils;

import android.app.Activity;
import android.view.WindowManager;

public class HardwareAccelerate {

	public static void enableWindowHardwareAcce(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}
}
