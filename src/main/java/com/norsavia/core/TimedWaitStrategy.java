package com.norsavia.core;

import com.norsavia.simwatch.generic.SimWatchImsiProvider;
import com.norsavia.simwatch.generic.SimWatchImsiProvider.State;

final class TimedWaitStrategy implements WaitStrategy {
	private final int maxPinWaits;
	private final int maxReadyWaits;

	TimedWaitStrategy(int maxPinWaits, int maxReadyWaits) {
		this.maxPinWaits = maxPinWaits;
		this.maxReadyWaits = maxReadyWaits;
	}

	@Override
	public void await(SimWatchImsiProvider provider) throws InterruptedException {
		int pinWaits = 0;
		// Polls until Ready or until either cap is reached; caps of 3 and 2 wait at most 3×60 +
		// 1×30 = 210 s.
		if(provider.getState() != State.Ready) {
			int readyWaits = 0;
			while(true) {
				if(pinWaits >= this.maxPinWaits) {
					break;
				}

				if(readyWaits >= this.maxReadyWaits) {
					break;
				}

				State state = provider.getState();
				if(state == State.WaitingPIN) {
					// PIN waits poll every 60 s and ready waits every 30 s, each counted against
					// its own cap.
					Thread.sleep(60000);
					++pinWaits;
				}
				else if(state == State.WaitingReady) {
					Thread.sleep(30000);
					++readyWaits;
				}
				else if(state == State.Ready) {
					break;
				}
			}
		}
	}
}
