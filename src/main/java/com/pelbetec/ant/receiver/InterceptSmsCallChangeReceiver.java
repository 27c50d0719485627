package com.pelbetec.ant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelbetec.ant.firewall.adapter.RefreshInterceptSmsCallListInterface;

/**
 * Reloads the intercepted SMS and call lists of an open screen when a block is reported.
 */
public class InterceptSmsCallChangeReceiver extends BroadcastReceiver {

	private RefreshInterceptSmsCallListInterface mRefresh;

	public InterceptSmsCallChangeReceiver(RefreshInterceptSmsCallListInterface refresh) {
		mRefresh = refresh;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mRefresh.refreshInterceptSmsCall();
	}
}
