/*
 * View holder stored as each call log item's tag, giving bindView the row's views and its
 * BlackListInfo without repeated lookups.
 */
package com.pelbetec.ant.firewall.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class CalllogItemHolder{
    public BlackListInfo mCalllogInfo;
    public TextView mCallNumberOrName;
    public ImageView mCallType;
    public TextView mCallTime;
    public CheckBox mSelectCheckBox;
}
