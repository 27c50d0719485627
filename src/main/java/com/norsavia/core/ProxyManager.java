package com.norsavia.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ProxyManager implements ProxySettings {

    private final ProxyController settings;
    private final Set<RequestHandler> handlers;
    private final ProxyListenerThread listener;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;

    public ProxyManager(Context ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException();
        }
        this.settings = ProxyController.getInstance(ctx);
        this.handlers = Collections
                .synchronizedSet(new LinkedHashSet<RequestHandler>());
        this.listener = new ProxyListenerThread(this);
        this.wifiManager = (WifiManager) ctx
                .getSystemService(Context.WIFI_SERVICE);
        this.connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public InetSocketAddress getAddress() {
        return settings.getProxyAddress();
    }

    @Override
    public int getPort() {
        return settings.getProxyPort();
    }

    @Override
    public int process(HttpRequest request, OutputStream output) {
        int result = 2;
        for (RequestHandler handler : handlers) {
            result = handler.process(request, output);
            if (result == 1) // stop processing
                break;
        }

        return result;
    }

    public void addHandler(RequestHandler handler) {
        if (handler != null) {
            handlers.add(handler);
        }
    }

    public void removeHandler(RequestHandler handler) {
        if (handler != null) {
            handlers.remove(handler);
        }
    }

    public boolean isNetworkAvailable() {
        NetworkInfo active = connectivityManager.getActiveNetworkInfo();
        return settings.isWifiProxyEnabled()
                && wifiManager.isWifiEnabled()
                && ProxyController.isWifiConnected(active)
                || settings.isMobileProxyEnabled()
                && ProxyController.isMobileConnected(active);
    }

    public void startListener() {
        synchronized (listener) {
            if (!listener.isAlive())
                listener.start();
        }
    }
}
