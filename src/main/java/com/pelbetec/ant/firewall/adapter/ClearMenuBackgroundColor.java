/*
 * Single-method callback with no arguments and no result; implementers decide what clearMenuBg
 * does.
 */
package com.pelbetec.ant.firewall.adapter;

public interface ClearMenuBackgroundColor {
    void clearMenuBg();
}
