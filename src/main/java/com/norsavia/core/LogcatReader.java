/*
 * Runs logcat on a background thread and passes each output line, whose process name the monitor
 * can extract, to the monitor's rules. The process handle, running flag and rule list are shared
 * fields of ProcessMonitor. The log is cleared before each start. When logcat ends after producing
 * output it is restarted. The thread exits when a run produced no output, a restart fails, or
 * running is found false.
 */
package com.norsavia.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class LogcatReader extends Thread {
	final ProcessMonitor monitor;
	
	LogcatReader(ProcessMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void run() {
		try {
			Runtime.getRuntime().exec("logcat -c");
			this.monitor.process = Runtime.getRuntime().exec("logcat -v brief");
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		// The flag is set only once logcat has started, so a failed exec leaves it false.
		this.monitor.running.set(true);

		for (;;) {
			// Checked only between logcat runs. While readLine blocks, clearing the flag does not
			// stop the thread until the stream ends.
			if (!this.monitor.running.get()) {
				this.monitor.process.destroy();
				this.monitor.process = null;
				
				break;
			}
			
			InputStream is = this.monitor.process.getInputStream();
			
			InputStreamReader reader = new InputStreamReader(is);
			BufferedReader buffer = new BufferedReader(reader);
			
			boolean hasOutput = false;
			
			try {				
				String line = null;
				
				while ((line = buffer.readLine()) != null) {
					hasOutput = true;
					
					String processName = this.monitor.extractProcessName(line);
					
					if (processName != null) {
						synchronized (this.monitor.rules) {
							// Rules are tried in order. A rule with a null pattern sees every
							// line, and any other rule sees only lines whose lowercased process
							// name equals its pattern. The first matches that returns true ends
							// the scan for that line.
							for (ProcessRule item : this.monitor.rules) {
								if (item.getPattern() == null) {
									if (item.matches(line))
										break;
								} else {
									String lowerCaseProcess = processName.toLowerCase();
									String patternProcess = item.getPattern();
									
									if (patternProcess.equals(lowerCaseProcess)) {
										if (item.matches(line))
											break;
									}
								}
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			this.monitor.process.destroy();
			
			// A run with no output at all ends the thread instead of restarting logcat.
			if (!hasOutput) {
				this.monitor.process = null;
				
				break;
			}
			
			try {
				Runtime.getRuntime().exec("logcat -c");
				this.monitor.process = Runtime.getRuntime().exec("logcat");
			} catch (IOException e) {
				e.printStackTrace();
				
				break;
			}
		}
	}
}
