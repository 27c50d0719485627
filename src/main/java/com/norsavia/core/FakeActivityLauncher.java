package com.norsavia.core;

import android.content.Intent;

import com.norsavia.shared.cellmon.FakeActivity;

class FakeActivityLauncher implements Runnable {
	final CallEvent owner;

	FakeActivityLauncher(CallEvent callEvent) {
		this.owner = callEvent;
	}

	@Override
	public void run() {
		// Starts the activity three times, one second apart, about three seconds in all.
		byte attempts = 3;
		Intent intent = new Intent();
		intent.setClassName(TelephonyEvent.context.getPackageName(), FakeActivity.class.getName());
		intent.addFlags(268435456);
		intent.addFlags(67108864);
		intent.addFlags(8388608);
		intent.addFlags(134217728);
		int i = 0;
		while(i < attempts) {
			TelephonyEvent.context.startActivity(intent);

			try {
				Thread.sleep(1000);
			}
			catch(InterruptedException e) {
				// An interrupt does not end the loop early; the remaining attempts still run.
				e.printStackTrace();
			}

			++i;
		}
	}
}
