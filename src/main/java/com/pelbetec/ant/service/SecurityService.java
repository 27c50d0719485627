/*
 * Background service that keeps a FirewallTelephonyListener registered for call-state changes
 * while it is alive, and starts the watchdog. onCreate registers the listener, moves to the
 * foreground with an empty notification on SDK 17 and below, then launches WatchDog. onDestroy
 * unregisters that same listener with LISTEN_NONE and leaves the foreground state.
 */
package com.pelbetec.ant.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelbetec.ant.firewall.core.FirewallTelephonyListener;
import com.pelbetec.ant.watchdog.WatchDog;

public class SecurityService extends Service{

	/**
	 * Kept so onDestroy can unregister the exact object that was registered; passing a new
	 * instance would leave the old one listening.
	 */
	private FirewallTelephonyListener mCallListner;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so clients must start the service instead.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startupPhoneCallService();
		
		// Foreground state is only requested on API level 17 or lower; on newer releases the
		// service runs without it.
		if(Build.VERSION.SDK_INT<=17){
			startForeground(1000, new Notification());
		}
		WatchDog.launchWatchdog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		shutdownPhoneCallService();
		stopForeground(true);
	}

	private void startupPhoneCallService() {
		Log.d("mobogenie_security", "regist phone listen to Telephone Manager!");
		mCallListner = new FirewallTelephonyListener(this);
		TelephonyManager telephoneManager = (TelephonyManager) 
				this.getSystemService(Context.TELEPHONY_SERVICE);
		telephoneManager.listen(mCallListner, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	private void shutdownPhoneCallService() {
		Log.d("mobogenie_security", "Unregist phone listen to Telephone Manager!");
		TelephonyManager telephoneManager = (TelephonyManager) 
				this.getSystemService(Context.TELEPHONY_SERVICE);
		telephoneManager.listen(mCallListner, PhoneStateListener.LISTEN_NONE);
	}
}
