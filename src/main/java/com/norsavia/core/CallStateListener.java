package com.norsavia.core;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Holds calls rung in since the last idle or off-hook. Only a ringing call with nothing pending is
 * marked incoming.
 */
class CallStateListener extends PhoneStateListener {
	final TelephonyMonitor service;
	private Vector<CallEvent> pendingCalls = new Vector<CallEvent>();
	private Set<ServiceStateFilter> serviceStateListeners = new HashSet<ServiceStateFilter>();
	private volatile ServiceState serviceState = null;
	
	CallStateListener(TelephonyMonitor service) {
		this.service = service;
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// Idle and off-hook both end and drop every pending call, newest first.
		switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (pendingCalls.size() > 0)
					for (int i = pendingCalls.size() - 1; i >= 0; --i) {
						pendingCalls.get(i).end();
						pendingCalls.remove(i);
					}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (pendingCalls.size() > 0)
					for (int i = pendingCalls.size() - 1; i >= 0; --i) {
						pendingCalls.get(i).end();
						pendingCalls.remove(i);
					}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				CallEvent callEvent = new CallEvent(service.context);
				if (pendingCalls.size() == 0)
					callEvent.incoming = true;
				else
					callEvent.incoming = false;
				
				// Type 0 makes TelephonyMonitor record the event in its call list; a null number
				// becomes an empty string.
				callEvent.type = 0;
				callEvent.address = incomingNumber;
				if (callEvent.address == null)
					callEvent.address = "";
				
				pendingCalls.add(callEvent);
				
				service.dispatch(callEvent);
				break;
		}
	}
	
	@Override
	public void onServiceStateChanged(android.telephony.ServiceState serviceState) { 
		// Keeps the latest state, then drops each filter whose accept returns true, under the set
		// lock.
		this.serviceState = serviceState;
		
		synchronized(serviceStateListeners) {
			for (Iterator<ServiceStateFilter> i = serviceStateListeners.iterator(); i.hasNext();)
				if (i.next().accept(serviceState))
				    i.remove();
		}
	}
}
