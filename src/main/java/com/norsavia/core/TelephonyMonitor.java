package com.norsavia.core;

import android.content.Context;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.norsavia.shared.cellmon.SMSReceiver;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Fans telephony events out to handlers ordered by descending priority, and keeps type-0 call and
 * SMS events until they are removed.
 */
public class TelephonyMonitor implements CallFilter {
	SmsObserver smsObserver = new SmsObserver(this);
	private MessageObserver messageObserver = new MessageObserver(this);
	CallLogObserver callLogObserver = new CallLogObserver(this);
	
	Context context;
	private Vector<EventHandler> handlers = new Vector<EventHandler>();
	private Vector<CallEvent> callEvents = new Vector<CallEvent>();
	private Vector<SmsEvent> smsEvents = new Vector<SmsEvent>();
	private CallStateListener phoneListener = new CallStateListener(this);

	public TelephonyMonitor(Context context) {
		this.context = context;
		SMSReceiver.setCallFilter(this);
	}
	
	/**
	 * Type-0 events are recorded before any handler runs. The first handler returning true ends
	 * dispatch.
	 */
	synchronized void dispatch(final TelephonyEvent event) {
		if (event instanceof CallEvent) {
			CallEvent callEvent = (CallEvent)event;
			if (callEvent.type == 0)
				callEvents.add(callEvent);
		}
		
		if (event instanceof SmsEvent) {
			SmsEvent smsEvent = (SmsEvent)event;
			if (smsEvent.type == 0)
				smsEvents.add(smsEvent);
		}
		
		for (int i = 0; i < handlers.size(); ++i)
			if (handlers.elementAt(i).handle(event))
				break;
	}
	
	public void start() {
		((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).listen(
                phoneListener,
                PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CALL_STATE);
		
		// The initial id snapshots run on their own thread so the content queries do not block the
		// caller.
		Thread thread = new Thread(new TelephonyStarter(this));
		thread.start();
        
        context.getContentResolver().registerContentObserver(MessageUris.SMS_URI, true, smsObserver);
        context.getContentResolver().registerContentObserver(MessageUris.MESSAGE_URI, true, messageObserver);
        context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
	}

	/**
	 * Not synchronized on the monitor; the Vector itself guards this single removal.
	 */
	public void removeSmsEvent(SmsEvent ev) {
		smsEvents.remove(ev);
	}
	
	public void removeCallEvent(CallEvent callEvent) {
		callEvents.remove(callEvent);
	}
	
	/**
	 * Inserts before the first handler with strictly lower priority, so equal priorities keep
	 * insertion order: adding 5 to [7, 5, 3] gives [7, 5, 5, 3].
	 */
	public synchronized void addHandler(EventHandler handler) {
		int priority = handler.getPriority();
		boolean added = false;
		
		for (int i = 0; i < handlers.size(); ++i) {
			if (priority > handlers.elementAt(i).getPriority()) {
				handlers.insertElementAt(handler, i);
				added = true;
				break;
			}
		}
		
		if (!added)
			handlers.addElement(handler);
	}

	

	@Override
	public boolean accept(String number, String text, int type) {
		SmsEvent smsEvent = new SmsEvent(context);
		smsEvent.date = new Date().getTime();
		smsEvent.address = number;
		smsEvent.type = type;
		smsEvent.body = text;
		dispatch(smsEvent);
		return smsEvent.isHandled();
	}
	
	/**
	 * Undoes the registrations made in start; the snapshot thread is not touched.
	 */
	public void stop() {
		((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).listen(
                phoneListener,
                PhoneStateListener.LISTEN_NONE);
        
        context.getContentResolver().unregisterContentObserver(smsObserver);
        context.getContentResolver().unregisterContentObserver(messageObserver);
        context.getContentResolver().unregisterContentObserver(callLogObserver);
	}
	
	public synchronized void removeHandler(EventHandler handler) {
		handlers.removeElement(handler);
	}
	
	/**
	 * Iterates the live vector; changing it during iteration throws
	 * ConcurrentModificationException.
	 */
	public Iterator<CallEvent> getCallEvents() {
		return callEvents.iterator();
	}
	
	public Iterator<SmsEvent> getSmsEvents() {
		return smsEvents.iterator();
	}
}
