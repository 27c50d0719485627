package com.norsavia.core;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProcessMonitor {
	final HashSet<ProcessRule> rules = new HashSet<ProcessRule>();
	AtomicBoolean running = new AtomicBoolean(false);
	Process process;

	private static ProcessMonitor instance;
	
	private static synchronized ProcessMonitor getInstance() {
		if (instance == null)
			instance = new ProcessMonitor();
		return instance;
	}
	
	private ProcessMonitor() {
		
	}
	
	/**
	 * Text between the first '/' and the first '(', or null if either is missing or '(' comes
	 * first: "I/proc( 12)" gives "proc".
	 */
	String extractProcessName(String s) {
		String result = null;
		
        int i = s.indexOf('/');
        int j = s.indexOf('(');
        
        if ((i >= 0) && (j >= 0) && (j >= i))
        	result =  s.substring(i + 1, j);
        
        return result;		
	}
	
	/**
	 * The first rule starts a LogcatReader and removing the last stops it, both under the rules
	 * lock.
	 */
	public static void addRule(ProcessRule rule) {
		ProcessMonitor instance = getInstance();
		synchronized(instance.rules) {
			instance.rules.add(rule);
			if (instance.rules.size() == 1)
				instance.startWatching();
		}
	}
	
	private void startWatching() {
		new LogcatReader(this).start();
	}
	
	public static void removeRule(ProcessRule rule) {
		ProcessMonitor instance = getInstance();
		synchronized(instance.rules) {
			instance.rules.remove(rule);
			if (instance.rules.size() == 0)
				instance.stopWatching();
		}
	}
	
	private void stopWatching() {
		// Does nothing until a process is recorded; running is cleared before the process is
		// destroyed.
		if (process != null) {
			running.set(false);
			process.destroy();
		}
	}
}
