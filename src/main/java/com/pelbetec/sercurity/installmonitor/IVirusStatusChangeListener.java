/*
 * Callback that InstallManager fires after changing the stored virus status.
 */
package com.pelbetec.sercurity.installmonitor;

public interface IVirusStatusChangeListener {
	
	public void onVirusStatusChange();

}
