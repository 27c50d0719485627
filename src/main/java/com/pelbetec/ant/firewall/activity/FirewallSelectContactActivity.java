/*
 * Lets the user pick phone contacts and add their numbers to the user blacklist. The contacts
 * phone table is queried asynchronously by QueryHandler, sorted by sort_key, and the finished
 * cursor is wrapped in a ContactAdapter and bound to the list. Tapping a row toggles that number
 * in mAddContactBlackMap, which bindView reads back so recycled rows show the right check state;
 * the bottom button's label shows the selection count. Pressing the button adds every selected
 * number that no user blacklist rule matches yet, then finishes and opens the blacklist screen.
 * onDestroy hands the adapter a null cursor so the query cursor is released.
 */
package com.pelbetec.ant.firewall.activity;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetec.ant.R;
import com.pelbetec.ant.SecurityApplication;
import com.pelbetec.ant.activity.BaseFragmentActivity;
import com.pelbetec.ant.firewall.adapter.BlackListInfo;
import com.pelbetec.ant.firewall.db.FirewallBlackListManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirewallSelectContactActivity extends BaseFragmentActivity {
	/**
	 * Passed to startQuery; onQueryComplete never checks it, so it only tags the request.
	 */
	private static final int QUERY_TOKEN = 1;

	public static final Uri PHONES_CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

	public static final String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

	public static final String DISPLAY_NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;

	private ListView mListView;

	private QueryHandler mQueryHandler;

	private ContactAdapter mAdapter;

	private SparseBooleanArray mCheckedItems;

	/**
	 * Keys are phone number strings, so two contact rows with the same number share one entry:
	 * selecting one also shows the other as checked when it is next bound.
	 */
	public HashMap<String, BlackListInfo> mAddContactBlackMap = new HashMap<String, BlackListInfo>();

	private Button mAddBlackList;

	/**
	 * Both stay 0 until the first pre-draw after layout; the footer is only built while either one
	 * is still 0.
	 */
	private int mBottomBtnHeight;
	
	private int mBottomBtnWidth;

	protected TextView mFooterTextView;

	private View mEmptyView;

	private View mContentView;

	/**
	 * Row count of the contacts cursor, set in onQueryComplete just before refreshEmptyView reads
	 * it.
	 */
	private int mCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_contact);
		showTitle(getResources().getString(R.string.firewall_add_black_list_item));
		showBackButton();
		mListView = (ListView) findViewById(R.id.firewall_contact_lv);
		mEmptyView = findViewById(R.id.empty_view);
		mContentView = findViewById(R.id.content_view);
		mAddBlackList = (Button) findViewById(R.id.firewall_comnon_bottom_btn);

		mAddBlackList.setText(R.string.firewall_add_black_list_add);

		// The button's size is only known after layout, so it is read in a pre-draw callback
		// rather than here, where both would be 0.
		ViewTreeObserver vto = mAddBlackList.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Add a transparent footer as tall as the bottom button so it doesn't cover the last item
				if (mBottomBtnHeight == 0 || mBottomBtnWidth == 0) {
					mBottomBtnWidth = mAddBlackList.getWidth();
					mBottomBtnHeight = mAddBlackList.getHeight();
					if (null == mFooterTextView) {
						mFooterTextView = new TextView(SecurityApplication.getInstance());
						mFooterTextView.setBackgroundColor(0x00000000);
						AbsListView.LayoutParams params = new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, mBottomBtnHeight);
						mFooterTextView.setLayoutParams(params);
						// The spacer gives the list extra scroll room equal to the button height,
						// so the last contact can scroll clear of the button.
						mListView.addFooterView(mFooterTextView);
					}
				}
				// Returning true lets the current frame draw.
				return true;
			}
		});

		mAddBlackList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each value holds the name and number copied when the row was tapped, not the
				// row's current binding.
				Iterator<Map.Entry<String, BlackListInfo>> iter = mAddContactBlackMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, BlackListInfo> entry = iter.next();
					BlackListInfo callinfo = entry.getValue();
					// A null result means no existing user rule matches this number, so only then
					// is a rule added.
					FirewallBlackListManager.FirewallRule mark = FirewallBlackListManager.macthRuleUserBlackList(callinfo
							.getCallNumber());
					if (mark == null) {
						FirewallBlackListManager.open(FirewallSelectContactActivity.this);
						FirewallBlackListManager.addUserRuleWithMode(callinfo.getCallNumber(),
								callinfo.getCallName());
					} else {
						// One toast is shown for each selected number that already has a rule.
						Toast.makeText(getApplicationContext(),
								getString(R.string.had_in_blacklist), Toast.LENGTH_SHORT).show();
					}
				}
				// Finishing first keeps this picker off the back stack once the blacklist screen
				// opens.
				FirewallSelectContactActivity.this.finish();
				startActivity(new Intent(FirewallSelectContactActivity.this,
						FirewallBlackListActivity.class));
			}
		});

		mQueryHandler = new QueryHandler(this);

		startQuery();

	}

	/**
	 * Switches to the empty view only when the cursor had no rows; nothing here makes the content
	 * visible again.
	 */
	private void refreshEmptyView() {
		if (mCount <= 0) {
			mEmptyView.setVisibility(View.VISIBLE);
			mContentView.setVisibility(View.GONE);
		}
	}

	/**
	 * With 3 numbers selected the label becomes the base text followed by "(3)"; with 0 it goes
	 * back to the plain base text.
	 */
	private void modifySelectButtonTotal() {
		StringBuilder buider = new StringBuilder();
		String base = getResources().getString(R.string.firewall_add_black_list_add);
		int selectCount = mAddContactBlackMap.size();
		if (selectCount > 0) {
			mAddBlackList.setText(buider.append(base).append('(').append(selectCount).append(')'));
		} else {
			mAddBlackList.setText(base);
		}
	}

	private void startQuery() {

		Uri uri = PHONES_CONTENT_URI;
		String selection = null;
		String[] selectionArgs = null;
		// Sorts by the phone table's sort_key column; the null projection passed below asks for
		// all columns.
		String sortOrder = "sort_key";

		if (uri != null) {
			mQueryHandler.startQuery(QUERY_TOKEN, null, uri, null, selection, selectionArgs,
					sortOrder);
		} else {
			setEmptyContent();
		}
	}

	/**
	 * AsyncQueryHandler delivers onQueryComplete on the thread that created the handler, here the
	 * UI thread from onCreate, so the list can be touched directly.
	 */
	private class QueryHandler extends AsyncQueryHandler {
		protected final WeakReference<FirewallSelectContactActivity> mActivity;

		/**
		 * The context must be this activity; any other context fails the cast with a
		 * ClassCastException.
		 */
		public QueryHandler(Context context) {
			super(context.getContentResolver());
			mActivity = new WeakReference<FirewallSelectContactActivity>(
					(FirewallSelectContactActivity) context);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			final FirewallSelectContactActivity activity = mActivity.get();
			// No adapter will take this cursor once the activity is gone, so it is closed here
			// instead of leaking.
			if (activity == null || activity.isFinishing()) {
				if (cursor != null)
					cursor.close();
				return;
			}

			// A zero-row cursor still falls through to the block below, so an empty adapter is set
			// and mCount becomes 0.
			if ((cursor == null) || (cursor.getCount() <= 0)) {
				setEmptyContent();
			}

			if (cursor != null) {
				mCount = cursor.getCount();
				// The adapter now owns the cursor; it is closed when onDestroy calls
				// changeCursor(null).
				ContactAdapter contactAdapter = new ContactAdapter(getApplicationContext(),
						R.layout.list_item_contact, cursor);
				mAdapter = contactAdapter;
				mListView.setAdapter(contactAdapter);
				mListView.setOnItemClickListener(onContactItemClick);
				refreshEmptyView();
			}
		}
	}

	public void setEmptyContent() {

	}

	/**
	 * mAddContactBlackMap is the record of what is selected; the checkbox of the tapped row is
	 * updated directly so the change shows without a rebind.
	 */
	AdapterView.OnItemClickListener onContactItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ViewHolder vh = (ViewHolder) view.getTag();
			// The footer spacer has no holder
			if (vh == null) {
				return;
			}
			// For example, tapping a row whose number is already selected removes it, and the
			// label count drops from 2 to 1.
			if (mAddContactBlackMap.containsKey(vh.mContactInfo.getCallNumber())) {
				vh.checkView.setChecked(false);
				mAddContactBlackMap.remove(vh.mContactInfo.getCallNumber());
			} else {
				String callnum = new String(vh.mContactInfo.getCallNumber());
				BlackListInfo binfo = new BlackListInfo();
				binfo.setCallName(vh.mContactInfo.getCallName());
				binfo.setCallNumber(vh.mContactInfo.getCallNumber());
				mAddContactBlackMap.put(callnum, binfo);
				vh.checkView.setChecked(true);
			}
			modifySelectButtonTotal();
		}
	};

	/**
	 * Created once per row view in newView and kept in its tag; mContactInfo is reused and
	 * overwritten by each bindView, so it always describes the row currently shown.
	 */
	private class ViewHolder {
		CheckBox checkView;

		TextView titleView;

		TextView bodyView;

		public BlackListInfo mContactInfo;

		public int position;
	}

	private class ContactAdapter extends CursorAdapter implements CompoundButton.OnCheckedChangeListener {
		private LayoutInflater mInflater;

		/**
		 * Leaves mInflater null, so newView only works when the three-argument constructor below
		 * was used.
		 */
		public ContactAdapter(Context context, Cursor c) {
			super(context, c);
		}

		public ContactAdapter(Context context, int resource, Cursor c) {
			this(context, c);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each new adapter, one per finished query, starts with an empty position set.
			mCheckedItems = new SparseBooleanArray();
		}

		/**
		 * Scratch values shared by every bindView call and overwritten for each row.
		 */
		private String number;

		private String title;

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder vh = (ViewHolder) view.getTag();
			number = cursor.getString(cursor.getColumnIndex(NUMBER));
			title = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
			// A contact with no display name shows its number on both lines.
			if (TextUtils.isEmpty(title)) {
				title = number;
			}
			vh.titleView.setText(title);
			vh.bodyView.setText(number);
			vh.position = cursor.getPosition();

			vh.mContactInfo.setCallName(title);
			vh.mContactInfo.setCallNumber(number);

			// Recycled views keep the previous row's check state, so it is set explicitly from the
			// map each time.
			if (mAddContactBlackMap.containsKey(vh.mContactInfo.getCallNumber())) {
				vh.checkView.setChecked(true);
			} else {
				vh.checkView.setChecked(false);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.list_item_contact, null);
			ViewHolder vh = new ViewHolder();
			vh.checkView = (CheckBox) view.findViewById(R.id.select_checkbox);
			vh.titleView = (TextView) view.findViewById(R.id.firewall_contact_item_name_tv);
			vh.bodyView = (TextView) view.findViewById(R.id.firewall_contact_item_number_tv);

			vh.mContactInfo = new BlackListInfo();

			view.setTag(vh);
			return view;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Expects the button's tag to hold a ViewHolder; entries are keyed by cursor position.
			ViewHolder vh = (ViewHolder) buttonView.getTag();
			if (isChecked) {
				mCheckedItems.put(vh.position, true);
			} else {
				mCheckedItems.delete(vh.position);
			}
		}

		public void clearCheckedItems() {
			mCheckedItems.clear();
			// Both notifications make the list rebind its rows after the positions are cleared.
			notifyDataSetChanged();
			notifyDataSetInvalidated();
		}

		/**
		 * Returns only positions stored as true, in ascending order because SparseBooleanArray
		 * keeps keys sorted: entries 5 and 2 give [2, 5].
		 */
		public ArrayList<Integer> getCheckedItemsPositions() {
			SparseBooleanArray positions = mCheckedItems;
			int count = positions.size();
			ArrayList<Integer> selections = new ArrayList<Integer>(count);
			for (int i = 0; i < count; i++) {
				if (positions.valueAt(i)) {
					selections.add(positions.keyAt(i));
				}
			}
			return selections;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter holds the cursor; changing it closes that one.
		if (mAdapter != null) {
			mAdapter.changeCursor(null);
		}
	}
}
