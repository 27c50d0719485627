package com.norsavia.core;

import android.content.Context;
import android.os.Build;

import java.util.Set;

public abstract class ThreadIdProvider {
	private static ThreadIdProvider instance;
	
	public static ThreadIdProvider getInstance() {
		// Chosen once from Build.VERSION.SDK parsed as an int; below 5 selects ContactIdLookup.
		if (instance == null) {
			
			if (Integer.valueOf(Build.VERSION.SDK) < 5)
				instance = new ContactIdLookup();
			else
				instance = new ModernThreadIdProvider();
		}
		return instance;
	}
	
	public abstract Set<Long> queryIds(Context context, String address); 
}
