/*
 * Immutable pair of a call name and a number, set once in the constructor and readable only
 * afterward.
 */
package com.pelbetec.ant.firewall.adapter;

public class CalllogInfo {
    private String mCallName;
    private String mCallNumber;

    public CalllogInfo(String name, String number) {
        mCallName = name;
        mCallNumber = number;
    }

    public String getCallName() {
        return mCallName;
    }

    public String getCallNumber() {
        return mCallNumber;
    }
}
