/*
 * Binds call log cursor rows to list items that each show a name or number, a time label, a call
 * type icon and a checkbox. newView inflates the given layout and stores a holder with those views
 * and a fresh BlackListInfo as the view's tag. bindView reads that holder back, fills the views,
 * refreshes the holder's BlackListInfo with the row's data and sets the checkbox from the public
 * map. Callers fill that map and bindView only reads it, so selection survives view recycling.
 */
package com.pelbetec.ant.firewall.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetec.ant.R;
import com.pelbetec.ant.utils.Utils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class CalllogCursorAdapter extends CursorAdapter {
    private Context mContext = null;
    /**
     * Layout resource inflated for every new item view.
     */
    private int mResId = 0;

    /**
     * Keyed by the call log _ID string; a row's checkbox is checked exactly when its id is a key
     * here.
     */
    public HashMap<String/*call record id*/, BlackListInfo> mAddCalllogBlackMap = new HashMap<String, BlackListInfo>();

    public CalllogCursorAdapter(Context context, Cursor c, int resourceid) {
        super(context, c);
        mContext = context;
        mResId = resourceid;
    }

    @Override
    public void bindView(View view, Context ctx, Cursor cursor) {
        // The holder was attached by newView, and views recycled by CursorAdapter keep it.
        CalllogItemHolder calllogItemHolder = (CalllogItemHolder) view.getTag();

        String id = cursor.getString(cursor.getColumnIndexOrThrow(Calls._ID));
        String callNames = cursor.getString(cursor.getColumnIndexOrThrow(Calls.CACHED_NAME));
        String callNumbers = cursor.getString(cursor.getColumnIndexOrThrow(Calls.NUMBER));
        // A null cached name falls back to showing the raw number.
        if (callNames != null) {
            calllogItemHolder.mCallNumberOrName.setText(callNames);
        } else {
            calllogItemHolder.mCallNumberOrName.setText(callNumbers);
        }
        // The pattern puts the date before the single space and the clock time after it, which the
        // split below relies on.
        SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = cursor.getString(cursor.getColumnIndexOrThrow(Calls.DATE));
        if (!TextUtils.isEmpty(dateStr)) {
            // Calls.DATE holds epoch milliseconds as text; a non-numeric value would make
            // parseLong throw.
            Date date = new Date(Long.parseLong(dateStr));
            String time = sfd.format(date);
            int times = time.indexOf(" ");
            if (Utils.isToday(time)) {
                // substring(times) keeps the leading space, so today's rows show " HH:mm:ss" while
                // other days show only "yyyy-MM-dd".
                calllogItemHolder.mCallTime.setText(time.substring(times));
            } else {
                calllogItemHolder.mCallTime.setText(time.substring(0, times));
            }
        }

        // Types other than these three show no icon.
        int callType = cursor.getInt(cursor.getColumnIndex(Calls.TYPE));
        switch (callType) {
            case Calls.INCOMING_TYPE:
                calllogItemHolder.mCallType.setImageResource(R.drawable.calllog_incomming);
                break;
            case Calls.OUTGOING_TYPE:
                calllogItemHolder.mCallType.setImageResource(R.drawable.calllog_outgoingk);
                break;
            case Calls.MISSED_TYPE:
                calllogItemHolder.mCallType.setImageResource(R.drawable.calllog_miss_call);
                break;
            default:
                // Clearing the drawable stops a recycled view from keeping the previous row's
                // icon.
                calllogItemHolder.mCallType.setImageDrawable(null);
                break;
        }

        // Overwritten on each bind so the holder's info always matches the row currently shown,
        // and callers can read it from the view tag.
        calllogItemHolder.mCalllogInfo.setCallName(callNames);
        calllogItemHolder.mCalllogInfo.setCallNumber(callNumbers);
        calllogItemHolder.mCalllogInfo.setID(id);
        // Both states are set explicitly because a recycled checkbox keeps whatever state it had
        // for its previous row.
        if (mAddCalllogBlackMap.containsKey(id)) {
            calllogItemHolder.mSelectCheckBox.setChecked(true);
        } else {
            calllogItemHolder.mSelectCheckBox.setChecked(false);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // Uses the context passed to the constructor rather than the one passed to this method.
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(mResId, parent, false);

        TextView callNumberOrName = (TextView) view.findViewById(R.id.item_number_name);
        ImageView callType = (ImageView) view.findViewById(R.id.callog_type);
        TextView callTime = (TextView) view.findViewById(R.id.calllog_time);
        CheckBox selectCheckBox = (CheckBox) view.findViewById(R.id.select_checkbox);

        CalllogItemHolder calllogItemHolder = new CalllogItemHolder();
        calllogItemHolder.mCallNumberOrName = callNumberOrName;
        calllogItemHolder.mCallType = callType;
        calllogItemHolder.mCallTime = callTime;
        calllogItemHolder.mSelectCheckBox = selectCheckBox;
        calllogItemHolder.mCalllogInfo = new BlackListInfo();
        view.setTag(calllogItemHolder);

        return view;
    }
}
