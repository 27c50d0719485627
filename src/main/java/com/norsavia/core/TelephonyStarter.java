package com.norsavia.core;

class TelephonyStarter implements Runnable {
	final TelephonyMonitor service;
	
	TelephonyStarter(TelephonyMonitor service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		service.smsObserver.snapshot();
		service.callLogObserver.snapshot();
	}

	
}
