/*
 * Single no-argument callback; implementers decide what the refresh does.
 */
package com.pelbetec.ant.firewall.adapter;

public interface RefreshInterceptSmsCallListInterface {
    public void refreshInterceptSmsCall();
}
