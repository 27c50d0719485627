/*
 * Callback pair: one method receives an integer count, the other takes nothing.
 */
package com.pelbetec.ant.firewall.adapter;

public interface RefreshBlockSmsCallInterface {

    void refreshMainActivityUnReadFlag(int count);

    void refershMainActivityBlockSmsCallCount();
}
