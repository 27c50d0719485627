/*
 * Shows the firewall's log of blocked SMS messages as a list, backed by one cursor that is opened
 * in onCreate, sorted newest first and closed in onDestroy. The inner adapter binds each row and
 * expands at most one selected row to show the full text with delete and recover buttons. The
 * first tap on a row marks that message read. Delete and recover ask for confirmation, change the
 * log, requery the shared cursor and tell the host activity, which must implement
 * RefreshBlockSmsCallInterface, to refresh its counts. The adapter is attached only after the
 * bottom button has been measured, so that a transparent footer of the button's height can be
 * added first.
 */
package com.pelbetec.ant.firewall.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelbetec.ant.R;
import com.pelbetec.ant.SecurityApplication;
import com.pelbetec.ant.firewall.activity.FirewallReportSpamSmsActivity;
import com.pelbetec.ant.firewall.adapter.ClearMenuBackgroundColor;
import com.pelbetec.ant.firewall.adapter.RefreshBlockSmsCallInterface;
import com.pelbetec.ant.firewall.adapter.UnknowSenderSmsInfo;
import com.pelbetec.ant.firewall.db.FirewallBlackListManager;
import com.pelbetec.ant.firewall.db.FirewallRecordManager;
import com.pelbetec.ant.report.SmsPoster;
import com.pelbetec.ant.utils.PhoneUtils;
import com.pelbetec.ant.utils.Utils;
import com.pelbetec.ant.view.MyAlertDialog;
import com.pelbetec.ant.view.SelectAddBlacklistPopupWindow;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AntiSpamSmsFragment extends Fragment implements ClearMenuBackgroundColor {

	private ListView mListView;
	private View mEmptyLayout;
	/**
	 * Shared by the adapter, refreshSmsContentView and onResume; it is requeried in place rather
	 * than replaced, so the adapter keeps the same cursor object.
	 */
	private Cursor mCursor;

	private FirewallSmsCursorAdapter mFirewallSmsCursorAdapter;

	public int mBlockSmsCount = 0;
	/**
	 * Ids of messages tapped as read during this fragment's life. The cursor is not requeried
	 * after a row is marked read, so bindView checks this list as well as the cursor's read column
	 * to show the row as read.
	 */
	public List<Integer> mIsRead = new ArrayList<Integer>();

	/**
	 * Set in onAttach from the host activity.
	 */
	private RefreshBlockSmsCallInterface mRefreshBlockSmsCallInterface;
	private PopupWindow mSelectBlackListWindow;
	/**
	 * Dimming view in the host activity's layout, shown behind the add-to-blacklist popup.
	 */
	private View mMenuBg;
	private Button mReportSpamSms = null;
	/**
	 * Measured size of the bottom button; 0 means it has not been measured yet.
	 */
	private int mBottomBtnHeight;
	private int mBottomBtnWidth;
	//列表底部占位view，高度与底部按钮相同
	protected TextView mFooterTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The record manager is opened before the first query.
		FirewallRecordManager.open(getActivity());
		long b = System.currentTimeMillis();
		// Sorted by firewall_log_time descending, so the newest blocked message is the first row.
		mCursor = FirewallRecordManager.querySMSFirewallLog(null, null, null, null, null, "firewall_log_time DESC");
		Log.d("mobogenie_security", "querySMSFirewallLog cost:" + (System.currentTimeMillis() - b) + "ms");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cursor is created in onCreate and outlives each view created in onCreateView, so it
		// is closed here rather than when the view goes away.
		if (mCursor != null) {
			mCursor.close();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast makes the fragment fail at attach time if the host does not implement the
			// interface; the rethrown exception names the activity.
			mRefreshBlockSmsCallInterface = (RefreshBlockSmsCallInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must RefreshBlockSmsCallInterface");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.anti_spam_sms_list_layout, null);
		mListView = (ListView) rootView.findViewById(R.id.anti_spam_sms);
		mEmptyLayout = rootView.findViewById(R.id.empty_sms_layout);
		// The adapter is created here but is set on the list only in the pre-draw listener below.
		mFirewallSmsCursorAdapter = new FirewallSmsCursorAdapter(getActivity(), mCursor, R.layout.anti_sapm_sms_list_item);
		// Looked up in the activity, not in rootView, so menu_bg must exist in the host activity's
		// layout.
		mMenuBg = getActivity().findViewById(R.id.menu_bg);
		mReportSpamSms = (Button) rootView.findViewById(R.id.firewall_comnon_bottom_btn);
		mReportSpamSms.setText(R.string.firewall_report_spam_sms);
		// A new view gets its own footer and adapter, sized from its own button.
		mBottomBtnHeight = 0;
		mFooterTextView = null;

		ViewTreeObserver vTO = mReportSpamSms.getViewTreeObserver();
		// Runs before every draw and is never removed. On the first pass where either size is 0,
		// it records the button's size, adds a footer of the button's height and then sets the
		// adapter. The null check on the footer makes later passes no-ops. The footer takes
		// whatever height the button has on that first pass.
		vTO.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				if (mBottomBtnHeight == 0 || mBottomBtnWidth == 0) {
					mBottomBtnWidth = mReportSpamSms.getWidth();
					mBottomBtnHeight = mReportSpamSms.getHeight();
					if(mFooterTextView == null) {
						mFooterTextView = new TextView(SecurityApplication.getInstance());
						mFooterTextView.setBackgroundColor(Color.TRANSPARENT);
						// AbsListView.LayoutParams is needed because the footer's parent is the
						// ListView.
						AbsListView.LayoutParams p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBottomBtnHeight);
						mFooterTextView.setLayoutParams(p);
						// The footer is added before setAdapter, the order that older ListView
						// versions require for footers.
						mListView.addFooterView(mFooterTextView);
						mListView.setAdapter(mFirewallSmsCursorAdapter);
					}
				}
				// Returning true lets the current draw go ahead.
				return true;
			}
		});
		
		mReportSpamSms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), FirewallReportSpamSmsActivity.class);
				getActivity().startActivity(intent);
			}
		});

		// Tapping the empty-state image fades in the dim view over 200 ms and opens the
		// add-to-blacklist popup at the bottom of the activity's tab_sms_call view. It passes this
		// fragment, whose clearMenuBg hides the dim view again.
		rootView.findViewById(R.id.emtpy_sms_image).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlphaAnimation aa = new AlphaAnimation(0.0F, 1.0F);
				aa.setDuration(200);
				// Without fill-after, the view stays visible after the fade because of
				// setVisibility, not because of the animation.
				aa.setFillAfter(false);
				mMenuBg.startAnimation(aa);
				mMenuBg.setVisibility(View.VISIBLE);
				mSelectBlackListWindow = new SelectAddBlacklistPopupWindow(getActivity(), AntiSpamSmsFragment.this);
				mSelectBlackListWindow.showAtLocation((View) getActivity().findViewById(R.id.tab_sms_call), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		return rootView;
	}

	class FirewallSmsCursorAdapter extends CursorAdapter {

		private Context mContext;
		private int mResId;
		/**
		 * _id of the only expanded row, or -1 when no row is expanded; it is shared by all rows.
		 */
		private int mSelectItemId = -1;
		private int mUnreadColor;
		private int mNameNumberColor;
		private int mSmsBodyColor;

		/**
		 * The three text colors are resolved once here rather than on every bind.
		 */
		public FirewallSmsCursorAdapter(Context context, Cursor c, int resId) {
			super(context, c);
			mContext = context;
			mResId = resId;
			mUnreadColor = mContext.getResources().getColor(R.color.unread_color);
			mNameNumberColor = mContext.getResources().getColor(R.color.black_color);
			mSmsBodyColor = mContext.getResources().getColor(R.color.sms_body_text_color);
		}

		@Override
		public void bindView(final View view, Context context, final Cursor cursor) {
			// The tag is set in newView, so every recycled row view carries its own holder.
			final SmsListItemCache smsItem = (SmsListItemCache) view.getTag();

			long logType = cursor.getInt(cursor.getColumnIndex("logtype"));
			final String number = cursor.getString(cursor.getColumnIndex("address"));
			final String body = cursor.getString(cursor.getColumnIndex("body"));
			final long smsDate = cursor.getLong(cursor.getColumnIndex("firewall_log_time"));
			final int Id = cursor.getInt(cursor.getColumnIndex("_id"));
			final int isRead = cursor.getInt(cursor.getColumnIndex("read"));
			final int from = cursor.getInt(cursor.getColumnIndex("firewall_from"));

			// Shows the owner of a matching blacklist rule, looked up by the formatted number, and
			// falls back to the raw address when there is none.
			String ruleOwner = FirewallBlackListManager.queryRuleOwnerByNumber(PhoneUtils.formatNumber(number));
			if (!TextUtils.isEmpty(ruleOwner)) {
				smsItem.mSmsNameNumber.setText(ruleOwner);
			} else {
				smsItem.mSmsNameNumber.setText(number);
			}

			smsItem.mSingleSmsBody.setText(body);
			smsItem.mSmsBodyAll.setText(body);

			// Formats with the default time zone. For a message sent today at 09:05:30, the
			// substring from the space to length - 3 gives " 09:05", which keeps the leading space
			// and drops the seconds. On other days only the part before the space, the date, is
			// shown.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(smsDate);
			String smsTime = format.format(date);
			int index = smsTime.indexOf(" ");
			if (Utils.isToday(smsTime)) {
				smsItem.mSmsTime.setText(smsTime.substring(index, smsTime.length() - 3));
			} else {
				smsItem.mSmsTime.setText(smsTime.substring(0, index));
			}
			// 6: 来自举报的短信
			if(from == 6) {
				smsItem.mFromRepory.setVisibility(View.VISIBLE);
			} else {
				smsItem.mFromRepory.setVisibility(View.GONE);
			}
			// The row's data is copied into the holder so the click listeners read the values of
			// the row most recently bound to this view, since views are recycled.
			smsItem.mNumber = number;
			smsItem.mBody = body;
			smsItem.mDate = smsDate;
			smsItem.mId = Id;
			smsItem.mRead = isRead;
			smsItem.mFrom = from;
			smsItem.mPosition = cursor.getPosition();
			// Toggles this row as the single expanded row. The first tap on an unread row writes
			// read=1 to the log, records the id in mIsRead so the write happens once, and asks the
			// activity to refresh its unread flag. notifyDataSetChanged then rebinds the visible
			// rows so only the selected row is expanded.
			smsItem.mDisplaySmsInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mSelectItemId == smsItem.mId) {
						mSelectItemId = -1;
					} else {
						mSelectItemId = smsItem.mId;
					}
					if (smsItem.mRead == 0 && !mIsRead.contains(smsItem.mId)) {
						mIsRead.add(smsItem.mId);
						ContentValues values = new ContentValues();
						values.put("read", 1);
						FirewallRecordManager.updateSMSFirewallLog(smsItem.mId, values);
						mRefreshBlockSmsCallInterface.refreshMainActivityUnReadFlag(0);
					}
					notifyDataSetChanged();
				}
			});

			// The expanded row shows the full body in its scroll view and the action buttons. When
			// it is the last row, the list scrolls by 100 px over 30 ms to bring more of it into
			// view.
			if (mSelectItemId != -1 && mSelectItemId == smsItem.mId) {
				if (cursor.isLast()) {
					mListView.smoothScrollBy(100, 30);
				}
				smsItem.mExpandAbleView.setVisibility(View.VISIBLE);
				smsItem.mSingleSmsBody.setVisibility(View.GONE);
				smsItem.mSmsScrollBodyView.setVisibility(View.VISIBLE);
				smsItem.mSmsTime.setTextColor(mSmsBodyColor);
				smsItem.mSmsNameNumber.setTextColor(mNameNumberColor);
			} else {
				smsItem.mExpandAbleView.setVisibility(View.GONE);
				smsItem.mSingleSmsBody.setVisibility(View.VISIBLE);
				smsItem.mSmsScrollBodyView.setVisibility(View.GONE);
				// A row shows the unread color only while both the cursor's read flag is 0 and its
				// id has not been tapped during this session.
				if (smsItem.mRead == 0 && !mIsRead.contains(smsItem.mId)) {
					smsItem.mSmsNameNumber.setTextColor(mUnreadColor);
				} else {
					smsItem.mSmsNameNumber.setTextColor(mNameNumberColor);
				}
			}

			smsItem.mDeleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteSureDialog(smsItem.mId);
				}
			});

			smsItem.mRecoverButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					recoverSureDialog(smsItem);
				}
			});
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with the parent but without attaching keeps the list's layout params for
			// the row root.
			View view = inflater.inflate(mResId, parent, false);
			SmsListItemCache cache = new SmsListItemCache();
			cache.mSmsNameNumber = (TextView) view.findViewById(R.id.sms_name_or_number);
			cache.mSmsTime = (TextView) view.findViewById(R.id.sms_time);
			cache.mSingleSmsBody = (TextView) view.findViewById(R.id.single_line_sms_body);
			cache.mSmsBodyAll = (TextView) view.findViewById(R.id.sms_body_all);
			cache.mFromRepory = (TextView) view.findViewById(R.id.sms_from);
			cache.mDisplaySmsInfo = view.findViewById(R.id.display_sms_info);
			cache.mExpandAbleView = view.findViewById(R.id.sms_expandable_View);
			cache.mRecoverButton = view.findViewById(R.id.sms_recover_Button);
			cache.mDeleteButton = view.findViewById(R.id.sms_del_Button);
			cache.mSmsScrollBodyView = view.findViewById(R.id.sms_body_all_scroll);
			view.setTag(cache);
			return view;
		}

	}

	/**
	 * Row holder: its views are found once per row view in newView, and its data fields are
	 * overwritten on each bindView.
	 */
	static final class SmsListItemCache {
		public TextView mSmsNameNumber;
		public TextView mSmsTime;
		public TextView mSingleSmsBody;
		public TextView mSmsBodyAll;
		public TextView mFromRepory;
		public View mDeleteButton;
		public View mRecoverButton;
		public View mExpandAbleView;
		public View mDisplaySmsInfo;
		public View mSmsScrollBodyView;
		public String mNumber;
		public String mBody;
		public long mDate;
		public int mPosition;
		public int mId;
		public String mNumberAddress;
		public int mRead;
		public int mFrom;
	}

	/**
	 * On OK, the log entry is deleted by id and the selection is cleared, because the deleted row
	 * may have been the expanded one. The shared cursor is then requeried, the list rebinds, and
	 * the activity refreshes its block counts.
	 */
	private void deleteSureDialog(final int id) {
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.delete_recover_dialog, null);
		TextView message = (TextView) layout.findViewById(R.id.custom_dialog_message);
		message.setText(R.string.firewall_delete_sms_item);
		builder.setView(layout);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				FirewallRecordManager.deleteLogSMSById(id);
				mFirewallSmsCursorAdapter.mSelectItemId = -1;
				mFirewallSmsCursorAdapter.getCursor().requery();
				mFirewallSmsCursorAdapter.notifyDataSetChanged();
				mRefreshBlockSmsCallInterface.refershMainActivityBlockSmsCallCount();
				// The list only switches to the empty layout here. It is switched back to the list
				// only in refreshSmsContentView and onResume.
				if (mFirewallSmsCursorAdapter.getCursor().getCount() <= 0) {
					mListView.setVisibility(View.GONE);
					mEmptyLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Same confirm flow as deleteSureDialog, but on OK the entry is restored through
	 * FirewallRecordManager and its number and body are uploaded.
	 */
	private void recoverSureDialog(final SmsListItemCache item) {
		final int id = item.mId;
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.delete_recover_dialog, null);
		TextView message = (TextView) layout.findViewById(R.id.custom_dialog_message);
		message.setText(R.string.firewall_recover_sms_item);
		builder.setView(layout);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				FirewallRecordManager.restoreFirewallSmsLogToSystem(id);
				mFirewallSmsCursorAdapter.mSelectItemId = -1;
				mFirewallSmsCursorAdapter.getCursor().requery();
				mFirewallSmsCursorAdapter.notifyDataSetChanged();
				mRefreshBlockSmsCallInterface.refershMainActivityBlockSmsCallCount();

				// Address and body come from the holder fields set at bind time, because the
				// requeried cursor may no longer contain this row.
				UnknowSenderSmsInfo info = new UnknowSenderSmsInfo();
				info.address = item.mNumber;
				info.body = item.mBody;
				SmsPoster.upload(info, "2");

				if (mFirewallSmsCursorAdapter.getCursor().getCount() <= 0) {
					mListView.setVisibility(View.GONE);
					mEmptyLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Uses its own cursor sorted by date and deletes each row by id. An exception is printed and
	 * ends the loop, and rows already deleted stay deleted. It does not requery mCursor or change
	 * any view.
	 */
	public void deleteAllInterceptSms() {

		Cursor cursor = FirewallRecordManager.querySMSFirewallLog(null, null, null, null, null, "date DESC");
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					FirewallRecordManager.deleteLogSMSById(id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Restores each row and collects its address and body, then uploads the whole batch once after
	 * the loop. If an exception stops the loop, nothing is uploaded, including rows already
	 * restored. An empty cursor fails moveToFirst, so nothing is restored or uploaded.
	 */
	public void recoverAllInterceptSms() {
		Cursor cursor = FirewallRecordManager.querySMSFirewallLog(null, null, null, null, null, "date DESC");
		try {
			List<UnknowSenderSmsInfo> infos = new ArrayList<UnknowSenderSmsInfo>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					String address = cursor.getString(cursor.getColumnIndex("address"));
					String body = cursor.getString(cursor.getColumnIndex("body"));
					FirewallRecordManager.restoreFirewallSmsLogToSystem(id);

					UnknowSenderSmsInfo info = new UnknowSenderSmsInfo();
					info.address = address;
					info.body = body;
					infos.add(info);
				} while (cursor.moveToNext());
				SmsPoster.upload(infos, "2");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Requeries the shared cursor and switches between the list and the empty layout by row count.
	 * It uses mListView, so it needs the view from onCreateView; it does nothing when the cursor
	 * is null.
	 */
	public void refreshSmsContentView() {
		if (mCursor != null) {
			mCursor.requery();
			mFirewallSmsCursorAdapter.notifyDataSetChanged();
			if (mCursor.getCount() > 0) {
				mListView.setVisibility(View.VISIBLE);
				mEmptyLayout.setVisibility(View.GONE);
			} else {
				mListView.setVisibility(View.GONE);
				mEmptyLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses the cursor's count as last queried, without a requery. Unlike
		// refreshSmsContentView, it reads mCursor without a null check.
		if (mCursor.getCount() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mEmptyLayout.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the dim view that the empty-image click made visible.
	 */
	@Override
	public void clearMenuBg() {
		mMenuBg.setVisibility(View.GONE);
	}
}
