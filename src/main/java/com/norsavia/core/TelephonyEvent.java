package com.norsavia.core;

import android.content.Context;

public abstract class TelephonyEvent {
	/**
	 * Static, so all events share the context passed to the most recently constructed one.
	 */
	protected static Context context;
	
	protected boolean handled;
	public int state;
	
	public String address;

	TelephonyEvent(Context context) {
		this.context = context;
	}
	
	public abstract void process(boolean immediately);
	
	public boolean isActive() {
		// State 1 means active; nothing here ever resets it.
		return state == 1;
	}

	public void activate() {
		state = 1;
	}
	
	public boolean isHandled() {
		return handled;
	}
}
