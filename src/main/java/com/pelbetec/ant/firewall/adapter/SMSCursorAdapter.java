/*
 * Binds SMS cursor rows to list items that each show a sender, a time label, the body and a
 * checkbox, using the same view holder pattern as the call log adapter. The sender name comes from
 * a contacts phone lookup on the formatted address, cached in a static map shared by every
 * instance. The displayed text falls back to the raw address when no contact matches. A row's
 * checkbox is checked when its SMS id is a key in the public map, which callers fill.
 */
package com.pelbetec.ant.firewall.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Telephony.Sms;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelbetec.ant.R;
import com.pelbetec.ant.utils.PhoneUtils;
import com.pelbetec.ant.utils.Utils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class SMSCursorAdapter extends CursorAdapter {
    private Context mContext = null;
    private int mResId = 0;
    /**
     * saved the same phone number and name.
     */
    private static HashMap<String, String> mSmsAddressName = new HashMap<String, String>();

    /**
     * Keyed by the SMS _ID string; bindView only reads it to set each checkbox.
     */
    public HashMap<String/*sms id*/, BlackListInfo> mAddCalllogBlackMap = new HashMap<String, BlackListInfo>();

    public SMSCursorAdapter(Context context, Cursor c, int resourceid) {
        super(context, c);
        mContext = context;
        mResId = resourceid;
    }

    @Override
    public void bindView(View view, Context ctx, Cursor cursor) {
        SMSItemHolder smsItemHolder = (SMSItemHolder) view.getTag();
        int indexPerson = cursor.getColumnIndex(Sms.PERSON);
        cursor.getInt(indexPerson);
        String smsNumbers = cursor.getString(cursor.getColumnIndex(Sms.ADDRESS));
        String id = cursor.getString(cursor.getColumnIndex(Sms._ID));
        String smsBody = cursor.getString(cursor.getColumnIndex(Sms.BODY));
        // The lookup and the cache key use the formatted address, but the fallback text below
        // shows the unformatted one.
        String smsNames = getContactByAddr(mContext, PhoneUtils.formatNumber(smsNumbers));
        if (smsNames != null) {
            smsItemHolder.mSMSNumberOrName.setText(smsNames);
        } else {
            smsItemHolder.mSMSNumberOrName.setText(smsNumbers);
        }
        // Same split as the call log adapter: only the clock time for today, with its leading
        // space, and only the date otherwise.
        SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = cursor.getString(cursor.getColumnIndex(Sms.DATE));
        if (!TextUtils.isEmpty(dateStr)) {
            Date date = new Date(Long.parseLong(dateStr));
            String time = sfd.format(date);
            int times = time.indexOf(" ");
            if (Utils.isToday(time)) {
                smsItemHolder.mSMSTime.setText(time.substring(times));
            } else {
                smsItemHolder.mSMSTime.setText(time.substring(0, times));
            }
        }

        smsItemHolder.mSMSBody.setText(smsBody);

        // Stores the contact name, or null when no contact matched, not the raw address.
        smsItemHolder.mSMSInfo.setCallName(smsNames);
        smsItemHolder.mSMSInfo.setCallNumber(smsNumbers);
        smsItemHolder.mSMSInfo.setID(id);
        // Both states are set because recycled views keep their previous checkbox state.
        if (mAddCalllogBlackMap.containsKey(id)) {
            smsItemHolder.mSelectCheckBox.setChecked(true);
        } else {
            smsItemHolder.mSelectCheckBox.setChecked(false);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(mResId, parent, false);

        TextView smsNumberOrName = (TextView) view.findViewById(R.id.item_number_name);
        TextView smsTime = (TextView) view.findViewById(R.id.sms_time);
        TextView smsBody = (TextView) view.findViewById(R.id.sms_body);
        CheckBox selectCheckBox = (CheckBox) view.findViewById(R.id.select_checkbox);

        SMSItemHolder smsItemHolder = new SMSItemHolder();
        smsItemHolder.mSMSNumberOrName = smsNumberOrName;
        smsItemHolder.mSMSTime = smsTime;
        smsItemHolder.mSMSBody = smsBody;
        smsItemHolder.mSelectCheckBox = selectCheckBox;
        smsItemHolder.mSMSInfo = new BlackListInfo();
        view.setTag(smsItemHolder);
        return view;
    }

    /**
     * get Contact name by phone address
     */
    String getContactByAddr(Context context, String address) {
        String name;

        // A cache hit returns the stored name with no contacts query.
        if (!mSmsAddressName.containsKey(address)) {
            Uri personUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, address);
            // Only DISPLAY_NAME is requested, and only the first matching contact is used.
            Cursor cur = context.getContentResolver().query(personUri, new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cur.moveToFirst()) {
                int nameIdx = cur.getColumnIndex(PhoneLookup.DISPLAY_NAME);
                name = cur.getString(nameIdx);
                cur.close();
                mSmsAddressName.put(address, name);
                return name;
            } else {
                cur.close();
                name = null;
                return name;
            }
        } else {
            name = mSmsAddressName.get(address);
            return name;
        }
    }
}
