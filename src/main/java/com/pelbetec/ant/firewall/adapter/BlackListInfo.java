/*
 * Mutable holder for one list row's id, name and number, which both cursor adapters overwrite each
 * time a row is bound.
 */
package com.pelbetec.ant.firewall.adapter;

public class BlackListInfo {
    private String mName;
    private String mNumber;
    private String mId;

    public String getID() {
        return mId;
    }

    /**
     * Returns the id it was given, so the call can be used inline as a value.
     */
    public String setID(String id) {
        mId = id;
        return id;
    }

    public String getCallName() {
        return mName;
    }

    public String getCallNumber() {
        return mNumber;
    }

    public void setCallName(String name) {
        mName = name;
    }

    public void setCallNumber(String number) {
        mNumber = number;
    }
}
