package com.norsavia.core;

import com.norsavia.antispam.CallFilterItem;

public class FilterItem implements CallFilterItem {
    private String bodyMask;
    private String phoneMask;
    private int eventType;
    private int filterType;

    public FilterItem()
    {
    }

    public FilterItem(int aEventType, String aBodyMask, String aPhoneMask)
    {
        eventType = aEventType;
        bodyMask = aBodyMask;
        phoneMask = aPhoneMask;
    }

    public FilterItem(CallFilterItem source)
    {
        bodyMask = source.getBodyTextMask();
        phoneMask = source.getPhoneNumberMask();
        eventType = source.getEventType();
    }

    public int setEventType(int eventType)
    {
        this.eventType = eventType;
        return 0;
    }

    public int setBodyMask(String bodyLikeMask)
    {
        this.bodyMask = bodyLikeMask;
        return 0;
    }

    public int setPhoneMask(String phonePartialMask)
    {
        this.phoneMask = phonePartialMask;
        return 0;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    @Override
    public String getBodyTextMask() {
        return bodyMask;
    }

    @Override
    public int getEventType() {
        return eventType;
    }

    @Override
    public int getFilterType() {
        return filterType;
    }

    @Override
    public String getPhoneNumberMask() {
        return phoneMask;
    }
}
