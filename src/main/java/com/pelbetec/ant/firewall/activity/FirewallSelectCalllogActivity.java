/*
 * Lets the user pick numbers from the device call log and add them to the firewall's user
 * blacklist. On create, it reads the call log once and keeps one entry per number. It sorts those
 * entries newest first into mDataArray, which the inner adapter renders. Tapping a row toggles it
 * in the adapter's selection map, keyed by call-log row ID, and updates the count on the bottom
 * button. The button adds each selected number that has no existing rule through
 * FirewallBlackListManager, then closes this screen and opens the blacklist screen.
 */
package com.pelbetec.ant.firewall.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetec.ant.R;
import com.pelbetec.ant.SecurityApplication;
import com.pelbetec.ant.activity.BaseFragmentActivity;
import com.pelbetec.ant.firewall.adapter.BlackListInfo;
import com.pelbetec.ant.firewall.adapter.CalllogCursorAdapter;
import com.pelbetec.ant.firewall.adapter.CalllogItemHolder;
import com.pelbetec.ant.firewall.db.FirewallBlackListManager;
import com.pelbetec.ant.utils.Utils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FirewallSelectCalllogActivity extends BaseFragmentActivity {

    private Button mAddBlackList;
    /**
     * Zero until the first pre-draw pass measures the bottom button; while either size is zero,
     * the pre-draw listener keeps trying to measure.
     */
    private int mBottomBtnHeight;
    private int mBottomBtnWidth;
    /**
     * Row count of the raw call-log cursor; only initCalllogListView sets it.
     */
    private int mCount = 0;
    private ListView mCalllogList;
    private CalllogCursorAdapter mCalllogCursorAdapter;
    private CalllogListAdapter mCalllogAdapter;
    private List<CallItemInfo> mCallListData = new ArrayList<CallItemInfo>();
    /**
     * Maps each phone number to the first call-log row read for it; cleared at the start of each
     * read so numbers are unique within one pass.
     */
    private Map<String, CallItemInfo> mCallNumberInfoMap = new HashMap<String, CallItemInfo>();
    protected TextView mFooterTextView;
    /**
     * Deduplicated entries sorted newest first; CalllogListAdapter indexes this list directly by
     * position.
     */
    private List<CallItemInfo> mDataArray = new ArrayList<CallItemInfo>();
    private View mEmptyView;
    private View mContentView;

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_calllog);
        showTitle(getResources().getString(R.string.firewall_add_black_list_item));
        showBackButton();
        mAddBlackList = (Button) findViewById(R.id.firewall_comnon_bottom_btn);
        mCalllogList = (ListView) findViewById(R.id.callloglist);
        mEmptyView = findViewById(R.id.empty_view);
        mContentView = findViewById(R.id.content_view);
        // Builds mDataArray and the adapter, but the adapter is attached to the list later, inside
        // the pre-draw listener, after the footer spacer exists.
        initCalllogAdapterListView();
        mAddBlackList.setText(R.string.firewall_add_black_list_add);

        final ViewTreeObserver observer = mAddBlackList.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The button has no size until layout, so the measurement waits for a pre-draw
                // pass. The listener stays registered, but the null check on mFooterTextView stops
                // a second footer from being added.
                if (mBottomBtnHeight == 0 || mBottomBtnWidth == 0) {
                    mBottomBtnWidth = mAddBlackList.getWidth();
                    mBottomBtnHeight = mAddBlackList.getHeight();
                    if (mFooterTextView == null) {
                        // Transparent spacer so the last row is not hidden behind the bottom button
                        mFooterTextView = new TextView(SecurityApplication.getInstance());
                        mFooterTextView.setBackgroundColor(Color.TRANSPARENT);
                        AbsListView.LayoutParams layout = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, mBottomBtnHeight);
                        mFooterTextView.setLayoutParams(layout);
                        mCalllogList.addFooterView(mFooterTextView);
                        // The adapter is set only after addFooterView, so the footer is already in
                        // place when the list first shows rows.
                        mCalllogList.setAdapter(mCalllogAdapter);
                    }
                }
                // Returning true lets the current frame draw normally.
                return true;
            }
        });

        mAddBlackList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Walks every selected row. The map is keyed by row ID, but each value carries the
                // number and cached name to store.
                Iterator<Map.Entry<String, BlackListInfo>> it = mCalllogAdapter.mAddCalllogBlackMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, BlackListInfo> obj = it.next();
                    BlackListInfo callinfo = obj.getValue();
                    // A non-null rule means the number already has a user blacklist rule, so it is
                    // not added again.
                    FirewallBlackListManager.FirewallRule rule = FirewallBlackListManager.macthRuleUserBlackList(callinfo.getCallNumber());
                    if (rule == null) {
                        // Opens the manager before each insert, so the add call runs against an
                        // opened store.
                        FirewallBlackListManager.open(FirewallSelectCalllogActivity.this);
                        FirewallBlackListManager.addUserRuleWithMode(callinfo.getCallNumber(), callinfo.getCallName());
                    } else {
                        // Shows one toast for each selected number that is already blacklisted,
                        // and the loop moves on to the remaining selections.
                        Toast.makeText(getApplicationContext(), getString(R.string.had_in_blacklist), Toast.LENGTH_SHORT).show();
                        continue;
                    }

                }

                // Finishing before starting the blacklist screen keeps this picker out of the back
                // stack.
                FirewallSelectCalllogActivity.this.finish();
                FirewallSelectCalllogActivity.this.startActivity(new Intent(FirewallSelectCalllogActivity.this, FirewallBlackListActivity.class));
            }
        });

        refreshEmptyView();
    }

    /**
     * Only switches to the empty layout when there is no data; it never restores the content view,
     * which is visible by default.
     */
    private void refreshEmptyView() {
        if (mDataArray.size() <= 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mContentView.setVisibility(View.GONE);
        }
    }

    /**
     * Labels the button with the selection count in parentheses. For example, three selected rows
     * give the add label followed by "(3)", and zero selected rows give the plain label.
     */
    private void modifySelectButtonTotal() {
        StringBuilder sb = new StringBuilder();
        String string1 = getResources().getString(R.string.firewall_add_black_list_add);

        int selectCount = mCalllogAdapter.mAddCalllogBlackMap.size();

        if (selectCount > 0) {
            mAddBlackList.setText(sb.append(string1).append('(').append(selectCount).append(')'));
        } else {
            mAddBlackList.setText(string1);
        }
    }

    /**
     * Cursor-backed list setup that pairs CalllogCursorAdapter with onCalllogItemClick, whose
     * selection map lives on the cursor adapter. onCreate uses initCalllogAdapterListView instead.
     */
    private void initCalllogListView() {
        Cursor cursor = FirewallSelectCalllogActivity.this.getContentResolver().query(
                CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        mCount = cursor.getCount();
        mCalllogCursorAdapter = new CalllogCursorAdapter(this, cursor, R.layout.calllog_list_item);
        mCalllogList.setOnItemClickListener(onCalllogItemClick);
    }

    /**
     * The data must be loaded before the adapter is built, because getCount reads
     * mDataArray.size().
     */
    private void initCalllogAdapterListView() {
        initCalllogListDate();
        mCalllogAdapter = new CalllogListAdapter(this, R.layout.calllog_list_item);
        mCalllogList.setOnItemClickListener(onCalllogItemClick1);
    }

    /**
     * DEFAULT_SORT_ORDER returns the newest calls first, so the first row seen for a number is its
     * most recent call. Later rows for the same number are skipped.
     */
    private void initCalllogListDate() {
        Cursor cursor = FirewallSelectCalllogActivity.this.getContentResolver().query(
                CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);

        mCallNumberInfoMap.clear();

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The number is the deduplication key. Two rows with the same number string
                    // collapse into one entry, and that entry keeps the newest row's ID, type and
                    // date.
                    String number = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
                    if (mCallNumberInfoMap.containsKey(number)) {
                        continue;
                    }
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls._ID));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
                    // The call log's cached contact name is preferred. When it is empty, the owner
                    // name stored with a firewall rule for the number is used instead.
                    if (TextUtils.isEmpty(name)) {
                        name = FirewallBlackListManager.queryRuleOwnerByNumber(number);
                    }
                    // Normalises an empty result to null, so the null check below is the single
                    // test for "no name".
                    if (TextUtils.isEmpty(name)) {
                        name = null;
                    }
                    int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                    String date = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE));

                    CallItemInfo info = new CallItemInfo();
                    info.mId = id;
                    if (name == null) {
                        name = FirewallBlackListManager.queryRuleOwnerByNumber(number);
                    }

                    // mCallName ends up null whenever neither the call log nor the firewall rules
                    // give a name. getView then shows the number in its place.
                    if (TextUtils.isEmpty(name)) {
                        info.mCallName = null;
                    } else {
                        info.mCallName = name;
                    }
                    info.mCallNumber = number;
                    info.mCallType = type;
                    info.mDate = date;

                    mCallNumberInfoMap.put(number, info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // The cursor is closed here because this method copies every needed column into
                // CallItemInfo objects.
                cursor.close();
            }
        }

        // HashMap iteration order is not the call order, so the entries are copied out and sorted
        // again by date.
        if (mCallNumberInfoMap.size() > 0) {
            Iterator<Map.Entry<String, CallItemInfo>> it = mCallNumberInfoMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, CallItemInfo> entry = it.next();
                mDataArray.add(entry.getValue());
            }
            Collections.sort(mDataArray, new Comparator<CallItemInfo>() {
                public int compare(CallItemInfo object1, CallItemInfo object2) {
                    // Sorts by CallLog.Calls.DATE, epoch milliseconds stored as a string, newest
                    // first: dates 1000 and 2000 come out as 2000, then 1000; equal dates tie.
                    return Long.valueOf(object2.mDate).compareTo(Long.valueOf(object1.mDate));
                }
            });
        }
    }

    /**
     * Selection toggle for the cursor-backed list. It works like onCalllogItemClick1 but writes to
     * the cursor adapter's map.
     */
    AdapterView.OnItemClickListener onCalllogItemClick = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CalllogItemHolder calllogItemHolder = (CalllogItemHolder) view.getTag();
            if (mCalllogCursorAdapter.mAddCalllogBlackMap.containsKey(calllogItemHolder.mCalllogInfo.getID())) {
                calllogItemHolder.mSelectCheckBox.setChecked(false);
                mCalllogCursorAdapter.mAddCalllogBlackMap.remove(calllogItemHolder.mCalllogInfo.getID());
            } else {
                BlackListInfo value = new BlackListInfo();
                value.setID(calllogItemHolder.mCalllogInfo.getID());
                value.setCallName(calllogItemHolder.mCalllogInfo.getCallName());
                value.setCallNumber(calllogItemHolder.mCalllogInfo.getCallNumber());
                mCalllogCursorAdapter.mAddCalllogBlackMap.put(calllogItemHolder.mCalllogInfo
                        .getID(), value);
                calllogItemHolder.mSelectCheckBox.setChecked(true);
            }

            modifySelectButtonTotal();
        }

    };

    AdapterView.OnItemClickListener onCalllogItemClick1 = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The holder's mCalllogInfo was rewritten during the last getView for this row, so it
            // describes the row that was tapped.
            CalllogItemHolder calllogItemHolder = (CalllogItemHolder) view.getTag();
            // The footer spacer has no holder
            if (calllogItemHolder == null) {
                return;
            }
            // The checkbox is flipped directly for instant feedback. The map remains the source of
            // truth, and getView uses it to restore the check state when a view is recycled.
            if (mCalllogAdapter.mAddCalllogBlackMap.containsKey(calllogItemHolder.mCalllogInfo.getID())) {
                calllogItemHolder.mSelectCheckBox.setChecked(false);
                mCalllogAdapter.mAddCalllogBlackMap.remove(calllogItemHolder.mCalllogInfo.getID());
            } else {
                BlackListInfo value = new BlackListInfo();
                value.setID(calllogItemHolder.mCalllogInfo.getID());
                value.setCallName(calllogItemHolder.mCalllogInfo.getCallName());
                value.setCallNumber(calllogItemHolder.mCalllogInfo.getCallNumber());
                mCalllogAdapter.mAddCalllogBlackMap.put(calllogItemHolder.mCalllogInfo.getID(),
                        value);
                calllogItemHolder.mSelectCheckBox.setChecked(true);
            }

            modifySelectButtonTotal();
        }

    };

    /**
     * Renders mDataArray rows and owns the selection map that the add button and the item click
     * handler both read.
     */
    class CalllogListAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private int mResId;
        /**
         * Maps a call-log row ID to the number and name to blacklist. Because rows are already
         * unique per number, each selected ID stands for a different number.
         */
        public HashMap<String, BlackListInfo> mAddCalllogBlackMap = new HashMap<String, BlackListInfo>();
        private View mView;

        public CalllogListAdapter(Context ctx, int resId) {
            mLayoutInflater = LayoutInflater.from(ctx);
            mContext = ctx;
            mResId = resId;
        }

        @Override
        public int getCount() {
            return mDataArray.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as IDs. The selection map uses the call-log _ID instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row gets a holder with its own BlackListInfo. That object is overwritten
                // on every bind and is not shared between rows.
                mView = mLayoutInflater.inflate(mResId, null);
                TextView callNumberOrName = (TextView) mView.findViewById(R.id.item_number_name);
                ImageView callType = (ImageView) mView.findViewById(R.id.callog_type);
                TextView callTime = (TextView) mView.findViewById(R.id.calllog_time);
                CheckBox selectCheckBox = (CheckBox) mView.findViewById(R.id.select_checkbox);
                CalllogItemHolder calllogItemHolder = new CalllogItemHolder();
                calllogItemHolder.mCallNumberOrName = callNumberOrName;
                calllogItemHolder.mCallType = callType;
                calllogItemHolder.mCallTime = callTime;
                calllogItemHolder.mSelectCheckBox = selectCheckBox;
                calllogItemHolder.mCalllogInfo = new BlackListInfo();
                mView.setTag(calllogItemHolder);
            } else {
                mView = convertView;
            }

            CalllogItemHolder calllogItemHolder = (CalllogItemHolder) mView.getTag();
            CallItemInfo item = mDataArray.get(position);
            if (item.mCallName != null) {
                calllogItemHolder.mCallNumberOrName.setText(item.mCallName);
            } else {
                calllogItemHolder.mCallNumberOrName.setText(item.mCallNumber);
            }

            // The pattern puts a single space between the date and the time, so the index of that
            // space splits the two. Today's calls show the time part, which includes the leading
            // space. Older calls show only "yyyy-MM-dd".
            SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // mDate holds epoch milliseconds as text. parseLong throws if the stored date is not
            // numeric.
            Date date = new Date(Long.parseLong(item.mDate));
            String time = sfd.format(date);
            int times = time.indexOf(" ");
            // Utils.isToday receives the full formatted string, not the raw milliseconds.
            if (Utils.isToday(time)) {
                calllogItemHolder.mCallTime.setText(time.substring(times));
            } else {
                calllogItemHolder.mCallTime.setText(time.substring(0, times));
            }

            switch (item.mCallType) {
                case CallLog.Calls.INCOMING_TYPE:
                    calllogItemHolder.mCallType.setImageResource(R.drawable.calllog_incomming);
                    break;
                case CallLog.Calls.OUTGOING_TYPE:
                    calllogItemHolder.mCallType.setImageResource(R.drawable.calllog_outgoingk);
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    calllogItemHolder.mCallType.setImageResource(R.drawable.calllog_miss_call);
                    break;
                default:
                    // Other call types clear the icon, so a recycled view does not keep the icon
                    // from its previous row.
                    calllogItemHolder.mCallType.setImageDrawable(null);
                    break;
            }

            // The holder is updated from the current item so that a tap on a recycled view selects
            // this row, not the one it showed before.
            calllogItemHolder.mCalllogInfo.setCallName(item.mCallName);
            calllogItemHolder.mCalllogInfo.setCallNumber(item.mCallNumber);
            calllogItemHolder.mCalllogInfo.setID(item.mId);

            // The check state is always reset from the map. Without this, a recycled view would
            // keep the checkbox state of the row it showed earlier.
            if (mAddCalllogBlackMap.containsKey(item.mId)) {
                calllogItemHolder.mSelectCheckBox.setChecked(true);
            } else {
                calllogItemHolder.mSelectCheckBox.setChecked(false);
            }

            return mView;
        }
    }

    /**
     * One deduplicated call-log entry: the newest row's _ID, type and epoch-millisecond date
     * string for one number, plus a name that is null when unknown.
     */
    class CallItemInfo {
        public String mId;
        public String mCallName;
        public String mCallNumber;
        public int mCallType;
        public String mDate;
    }
}
