/*
 * View holder stored as each SMS item's tag, pairing its four views with a BlackListInfo that is
 * refreshed on every bind.
 */
package com.pelbetec.ant.firewall.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

public class SMSItemHolder {
    public BlackListInfo mSMSInfo;
    public TextView mSMSNumberOrName;
    public TextView mSMSTime;
    public TextView mSMSBody;
    public CheckBox mSelectCheckBox;
}
