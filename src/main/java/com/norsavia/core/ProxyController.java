package com.norsavia.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import java.net.InetSocketAddress;

/**
 * The proxy settings of the web filter: the local port it listens on, the networks it serves,
 * and the upstream proxy that the phone's own settings name (the preferred APN's, then the global
 * HTTP proxy), which requests are sent on to.
 */
public class ProxyController {
	static final int DEFAULT_PORT = 8118;
	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	private static ProxyController instance;

	final Context context;
	/** While false, changes of the APN settings are not followed. */
	volatile boolean settingsEnabled = true;
	private boolean wifiProxyEnabled;
	private boolean mobileProxyEnabled;
	private volatile InetSocketAddress proxyAddress;

	private ProxyController(Context context) {
		this.context = context;
	}

	public static synchronized ProxyController getInstance(Context context) {
		if (instance == null) {
			instance = new ProxyController(context.getApplicationContext());
		}
		return instance;
	}

	Uri getPrimaryUri() {
		return PREFERRED_APN_URI;
	}

	Uri getSecondaryUri() {
		return Settings.Global.getUriFor(Settings.Global.HTTP_PROXY);
	}

	/** Takes the preferred APN's proxy as the upstream proxy. */
	static void syncPrimarySettings(ProxyController owner, ContentResolver resolver, Uri uri) {
		Cursor cursor = resolver.query(uri, new String[]{"proxy", "port"}, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					owner.setUpstream(cursor.getString(0), cursor.getString(1));
				}
			} finally {
				cursor.close();
			}
		}
	}

	/** Takes the global HTTP proxy ("host:port") as the upstream proxy. */
	static void syncSecondarySettings(ProxyController owner, ContentResolver resolver, Uri uri) {
		String proxy = Settings.Global.getString(resolver, Settings.Global.HTTP_PROXY);
		if (proxy != null && proxy.indexOf(':') > 0) {
			owner.setUpstream(proxy.substring(0, proxy.indexOf(':')), proxy.substring(proxy.indexOf(':') + 1));
		} else {
			owner.setUpstream(null, null);
		}
	}

	private void setUpstream(String host, String port) {
		try {
			proxyAddress = host == null || host.length() == 0 ? null
					: InetSocketAddress.createUnresolved(host, Integer.parseInt(port));
		} catch (NumberFormatException e) {
			proxyAddress = null;
		}
	}

	/**
	 * Turns the proxy on or off for Wi-Fi and mobile networks and keeps that in the store; an
	 * upstream "host:port" given replaces the one in use.
	 */
	void applySettings(PersistentStore store, boolean wifi, boolean mobile, String upstream) {
		wifiProxyEnabled = wifi;
		mobileProxyEnabled = mobile;
		if (upstream != null && upstream.indexOf(':') > 0) {
			setUpstream(upstream.substring(0, upstream.indexOf(':')), upstream.substring(upstream.indexOf(':') + 1));
		}
		store.putInt("wifi", wifi ? 1 : 0).putInt("mobile", mobile ? 1 : 0).save();
	}

	/** The upstream proxy, or null to connect to each host directly. */
	InetSocketAddress getProxyAddress() {
		return proxyAddress;
	}

	int getProxyPort() {
		return DEFAULT_PORT;
	}

	boolean isWifiProxyEnabled() {
		return wifiProxyEnabled;
	}

	boolean isMobileProxyEnabled() {
		return mobileProxyEnabled;
	}

	static boolean isWifiConnected(NetworkInfo info) {
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	static boolean isMobileConnected(NetworkInfo info) {
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
