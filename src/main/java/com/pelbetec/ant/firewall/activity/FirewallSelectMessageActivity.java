/*
 * Lets the user pick messages from the SMS inbox, at most the 200 newest, and blacklist their
 * senders' numbers. The inbox is queried synchronously in onCreate and wrapped in an
 * SMSCursorAdapter, whose mAddCalllogBlackMap holds the selection keyed by message ID. The adapter
 * is attached to the list only on the first pre-draw, after a transparent footer as tall as the
 * bottom button has been added. Pressing the button adds a rule for each selected number that no
 * user rule matches yet, then finishes and opens the blacklist screen.
 */
package com.pelbetec.ant.firewall.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetec.ant.R;
import com.pelbetec.ant.SecurityApplication;
import com.pelbetec.ant.activity.BaseFragmentActivity;
import com.pelbetec.ant.firewall.adapter.BlackListInfo;
import com.pelbetec.ant.firewall.adapter.SMSCursorAdapter;
import com.pelbetec.ant.firewall.adapter.SMSItemHolder;
import com.pelbetec.ant.firewall.db.FirewallBlackListManager;

import java.util.Iterator;
import java.util.Map;

public class FirewallSelectMessageActivity extends BaseFragmentActivity {

	private SMSCursorAdapter mSMSCursorAdapter;

	private ListView mSMSList;

	private Button mAddBlackList;

	private int mBottomBtnHeight;
	
	private int mBottomBtnWidth;

	protected TextView mFooterTextView;
	private View mEmptyView;

	private View mContentView;

	/**
	 * Row count of the inbox cursor, set by initSmslogListView before refreshEmptyView reads it at
	 * the end of onCreate.
	 */
	private int mCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_calllog);
		showTitle(getResources().getString(R.string.firewall_add_black_list_item));
		showBackButton();
		mAddBlackList = (Button) findViewById(R.id.firewall_comnon_bottom_btn);
		mSMSList = (ListView) findViewById(R.id.callloglist);
		mEmptyView = findViewById(R.id.empty_view);
		mContentView = findViewById(R.id.content_view);
		// Must run before the next line, which reaches into the adapter created here.
		initSmslogListView();
		// Starts the screen with nothing selected, so the button label shows no count.
		mSMSCursorAdapter.mAddCalllogBlackMap.clear();

		mAddBlackList.setText(R.string.firewall_add_black_list_add);

		ViewTreeObserver vto = mAddBlackList.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Add a transparent footer as tall as the bottom button, then attach the adapter
				if (mBottomBtnHeight == 0 || mBottomBtnWidth == 0) {
					mBottomBtnWidth = mAddBlackList.getWidth();
					mBottomBtnHeight = mAddBlackList.getHeight();
					if (null == mFooterTextView) {
						mFooterTextView = new TextView(SecurityApplication.getInstance());
						mFooterTextView.setBackgroundColor(0x00000000);
						AbsListView.LayoutParams params = new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, mBottomBtnHeight);
						mFooterTextView.setLayoutParams(params);
						mSMSList.addFooterView(mFooterTextView);
						mSMSList.setAdapter(mSMSCursorAdapter);
					}
				}
				return true;
			}
		});

		mAddBlackList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keyed by message ID, so two selected messages from one number give two entries;
				// each entry whose number already has a rule shows its own toast.
				Iterator<Map.Entry<String, BlackListInfo>> iter = mSMSCursorAdapter.mAddCalllogBlackMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, BlackListInfo> entry = iter.next();
					BlackListInfo callinfo = entry.getValue();
					FirewallBlackListManager.FirewallRule mark = FirewallBlackListManager.macthRuleUserBlackList(callinfo
							.getCallNumber());
					if (mark == null) {
						FirewallBlackListManager.open(FirewallSelectMessageActivity.this);
						FirewallBlackListManager.addUserRuleWithMode(callinfo.getCallNumber(),
								callinfo.getCallName());
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.had_in_blacklist), Toast.LENGTH_SHORT).show();
					}
				}
				FirewallSelectMessageActivity.this.finish();
				startActivity(new Intent(FirewallSelectMessageActivity.this,
						FirewallBlackListActivity.class));
			}
		});

		// The layout's empty label is replaced with the no-SMS message.
		TextView empty_content = (TextView) findViewById(R.id.firewall_add_black_empty_tv);
		empty_content.setText(R.string.firewall_no_sms);
		refreshEmptyView();
	}

	private void refreshEmptyView() {
		if (mCount <= 0) {
			mEmptyView.setVisibility(View.VISIBLE);
			mContentView.setVisibility(View.GONE);
		}
	}

	/**
	 * With 2 messages selected the label becomes the base text followed by "(2)"; with 0 it is the
	 * plain base text.
	 */
	private void modifySelectButtonTotal() {
		StringBuilder buider = new StringBuilder();
		String base = getResources().getString(R.string.firewall_add_black_list_add);
		int selectCount = mSMSCursorAdapter.mAddCalllogBlackMap.size();
		if (selectCount > 0) {
			mAddBlackList.setText(buider.append(base).append('(').append(selectCount).append(')'));
		} else {
			mAddBlackList.setText(base);
		}
	}

	AdapterView.OnItemClickListener onCalllogItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only rows built by the adapter carry an SMSItemHolder tag; the footer spacer has
			// none.
			SMSItemHolder smsItemHolder = (SMSItemHolder) view.getTag();
			// The footer spacer has no holder
			if (smsItemHolder == null) {
				return;
			}
			// Selection is by message ID, so two messages from the same sender toggle
			// independently.
			if (mSMSCursorAdapter.mAddCalllogBlackMap.containsKey(smsItemHolder.mSMSInfo.getID())) {
				smsItemHolder.mSelectCheckBox.setChecked(false);
				mSMSCursorAdapter.mAddCalllogBlackMap.remove(smsItemHolder.mSMSInfo.getID());
			} else {
				BlackListInfo binfo = new BlackListInfo();
				binfo.setCallName(smsItemHolder.mSMSInfo.getCallName());
				binfo.setCallNumber(smsItemHolder.mSMSInfo.getCallNumber());
				binfo.setID(smsItemHolder.mSMSInfo.getID());
				mSMSCursorAdapter.mAddCalllogBlackMap.put(smsItemHolder.mSMSInfo.getID(), binfo);
				smsItemHolder.mSelectCheckBox.setChecked(true);
			}
			modifySelectButtonTotal();
		}
	};

	private void initSmslogListView() {
		Uri sms_inbox = Uri.parse("content://sms/inbox");

		// Runs on the UI thread; the sort string also carries "limit 200", which caps the result
		// at the 200 newest messages when the provider copies it into its SQL.
		Cursor cur = this.getContentResolver().query(sms_inbox, null, null, null, "date desc limit 200");
		mCount = cur.getCount();
		mSMSCursorAdapter = new SMSCursorAdapter(this, cur, R.layout.sms_list_item);
		// The click listener is set now, while the adapter itself is attached later in the
		// pre-draw callback.
		mSMSList.setOnItemClickListener(onCalllogItemClick);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter holds the cursor; changing it closes that one.
		if (mSMSCursorAdapter != null) {
			// The adapter owns the inbox cursor; passing null makes it close that cursor.
			mSMSCursorAdapter.changeCursor(null);
		}
	}
}
