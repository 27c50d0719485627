package com.norsavia.core;

import android.telephony.TelephonyManager;

import com.norsavia.simwatch.generic.SimWatchImsiProvider;

public class TelephonyImsiProvider implements SimWatchImsiProvider {

	private final TelephonyManager telephonyManager;
	private String cachedImsi;

	public TelephonyImsiProvider(TelephonyManager telephonyManager) {
		this.telephonyManager = telephonyManager;
	}

	@Override
	public State getState() {

		State result;
		// Once an IMSI has been read the state stays Ready.
		if (this.getImsi() != null) {
			result = State.Ready;
		} else {
			// SIM state 2 is treated as waiting for a PIN; anything else as waiting for the SIM.
			if (this.telephonyManager.getSimState() == 2) {
				result = State.WaitingPIN;
			} else {
				result = State.WaitingReady;
			}
		}
		return result;
	}

	@Override
	public String getImsi() {
		// Only a non-null IMSI is cached; a null result is queried again on the next call.
		if (this.cachedImsi == null) {
			this.cachedImsi = this.telephonyManager.getSubscriberId();
		}
		return this.cachedImsi;
	}
}
