/*
 * Shows the firewall's blocked-call log as a list that is backed by one cursor, opened in onCreate
 * and closed in onDestroy. The adapter binds each row, and the fragment's requery, visibility and
 * dialog code all act on that same cursor. Clicking a row expands its action area and marks it
 * read, both in the store and in mIsRead. Delete and recover go through a confirm dialog, then
 * requery and tell the host activity to refresh its counts. The bulk methods use their own cursors
 * and leave the shown list stale until refreshCallContentView runs.
 */
package com.pelbetec.ant.firewall.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelbetec.ant.R;
import com.pelbetec.ant.firewall.adapter.ClearMenuBackgroundColor;
import com.pelbetec.ant.firewall.adapter.RefreshBlockSmsCallInterface;
import com.pelbetec.ant.firewall.db.FirewallBlackListManager;
import com.pelbetec.ant.firewall.db.FirewallRecordManager;
import com.pelbetec.ant.utils.Utils;
import com.pelbetec.ant.view.MyAlertDialog;
import com.pelbetec.ant.view.SelectAddBlacklistPopupWindow;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ClearMenuBackgroundColor so that the add-to-blacklist popup, which is given this
 * fragment, can hide the dimmed menu background.
 */
public class AntiSpamCallFragment extends Fragment implements ClearMenuBackgroundColor{
	private RefreshBlockSmsCallInterface mRefreshBlockSmsCallInterface;
	private FirewallCallLogAdapter mFirewallCallLogAdapter;
    /**
     * Shared by the adapter, refreshCallContentView, onResume and both dialogs; it is requeried in
     * place rather than replaced, so the adapter keeps reading the same object.
     */
    private Cursor mCursor;
    private ListView mListView;
    private View mEmptyLayout;
    private PopupWindow mSelectBlackListWindow;
    private View mMenuBg;
    /**
     * Ids marked read during this fragment's life. Because mCursor is not requeried after a row is
     * marked read, bindView also checks this list, so the row turns black at once.
     */
    public List<Integer> mIsRead = new ArrayList<Integer>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The record manager is opened before the query that reads from it.
    	FirewallRecordManager.open(getActivity());
    	// Newest calls come first; this cursor stays open until onDestroy.
    	mCursor = FirewallRecordManager.queryCallFirewallLog(null, null,null,
    			null, null, "date DESC");
    	

    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	View root = inflater.inflate(R.layout.anti_spam_call_list_layout, null);
    	mListView = (ListView)root.findViewById(R.id.anti_spam_sms);
    	mEmptyLayout = root.findViewById(R.id.empty_sms_layout);
    	// The adapter wraps mCursor itself, so a later requery of mCursor changes what the list
    	// shows.
    	mFirewallCallLogAdapter = new FirewallCallLogAdapter(getActivity(), mCursor, R.layout.anti_spam_call_list_item);
    	mListView.setAdapter(mFirewallCallLogAdapter);
    	
    	// Looked up in the activity's views, not in root, because the menu background belongs to
    	// the host layout.
    	mMenuBg = getActivity().findViewById(R.id.menu_bg);
    	
    	root.findViewById(R.id.emtpy_sms_image).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				{
					//还原背景颜色
					AlphaAnimation aa = new AlphaAnimation(0.0f,1.0f);
					aa.setDuration(200);
					aa.setFillAfter(false);
					mMenuBg.startAnimation(aa);
					mMenuBg.setVisibility(View.VISIBLE);
					
					// The fragment is passed as the ClearMenuBackgroundColor, so the popup has a
					// way to call clearMenuBg.
					mSelectBlackListWindow = 
						new SelectAddBlacklistPopupWindow(getActivity(),AntiSpamCallFragment.this);
				    // Anchored on the activity's tab_sms_call view and placed at the bottom centre
				    // of the window.
				    mSelectBlackListWindow.showAtLocation((View) getActivity().findViewById(R.id.tab_sms_call), 
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					
				}
			}
		});
    	return root;
    	
    }
    
    @Override
    public void onAttach(Activity activity) {
        // This is called when the fragment is attached to its parent.
    	super.onAttach(activity);
        try {
        	// A host activity that does not implement the interface fails here, and the rethrown
        	// exception names that activity.
        	mRefreshBlockSmsCallInterface = (RefreshBlockSmsCallInterface) activity;		

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must RefreshBlockSmsCallInterface");
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Closes the cursor that was opened in onCreate.
    	if (null != mCursor) {
    		mCursor.close();
    	}
    	
    }
    
    /**
     * Iterates a fresh cursor, so mCursor and the list are left untouched. If an exception occurs,
     * the rest of the loop is skipped and the remaining rows stay undeleted, but the cursor is
     * still closed in finally.
     */
    public void deleteAllInterceptCall() {
    	Cursor c = FirewallRecordManager.queryCallFirewallLog(null, null,null,
    	null, null, "date DESC");
		if (c != null) {
			try {
				while (c.moveToNext()) {
					int callId = c.getInt(c.getColumnIndex("_id"));
					FirewallRecordManager.deleteLogCallById(callId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if( null != c ) {
					c.close();
				}				
			}
		}		
    }
    
    /**
     * Sets "new" to 0 with one update per logged call; mIsRead is not changed.
     */
    public void clearAllCallNewFlag() {
    	Cursor c = FirewallRecordManager.queryCallFirewallLog(null, null,null,
    	null, null, "date DESC");
		if (c != null) {
			try {
				while (c.moveToNext()) {
					int smsId = c.getInt(c.getColumnIndex("_id"));
					ContentValues cv = new ContentValues();
					cv.put("new", 0);
					FirewallRecordManager.updateCallFirewallLog(smsId, cv);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if( null != c ) {
					c.close();
				}				
			}
		}		
    }
    
    /**
     * Restores every logged call by id, one call at a time, using its own cursor, which is closed
     * in finally.
     */
    public void recoverAllInterceptCall() {
    	Cursor c = FirewallRecordManager.queryCallFirewallLog(null, null,null,
    			null, null, "date DESC");
    	try {
    		if(c.getCount() > 0) {
    			while(c.moveToNext()) {
    				int callId = c.getInt(c.getColumnIndex("_id"));
    				FirewallRecordManager.restoreFirewallCallLogToSystem(callId);
    			}
    		}
    	}catch(Exception e) {
    		e.printStackTrace();
    	} finally {
    		if( null != c ) {
    			c.close();
    		}
    		
    	}
    	
    }
    
    /**
     * Does nothing when mCursor is null. It needs onCreateView to have run, because it touches the
     * list and empty views.
     */
    public void refreshCallContentView() {
    	if (mCursor != null) {
    		mCursor.requery();
    		mFirewallCallLogAdapter.notifyDataSetChanged();
    		if (mCursor.getCount() > 0) {
    			mListView.setVisibility(View.VISIBLE);
    			mEmptyLayout.setVisibility(View.GONE);
    		}else {
    			mListView.setVisibility(View.GONE);
    			mEmptyLayout.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// The cursor may have been requeried while the fragment was paused, so the choice between
    	// the list and the empty layout is made again here.
    	if (mCursor.getCount() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mEmptyLayout.setVisibility(View.GONE);
		}else {
			mListView.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
		}
    }
    
    private class FirewallCallLogAdapter extends CursorAdapter {
    	private Context mContext;
    	private int mResId;
    	private int mBlackColor;
    	private int mUnreadColor;
    	/**
    	 * Id of the single expanded row; -1 means that no row is expanded.
    	 */
    	public int mSelectItemId = -1;
    	public FirewallCallLogAdapter(Context context,Cursor c,int resId) {
    		super(context,c);
    		mContext = context;
    		mResId = resId;
    		mBlackColor = mContext.getResources().getColor(R.color.black_color);
    		mUnreadColor = mContext.getResources().getColor(R.color.unread_color);
 
			
    	}

		@Override
		public void bindView(View view, Context ctx, Cursor cursor) {
			// The holder was attached as the tag in newView.
			final ContactListItemCache cacheItem = (ContactListItemCache)view.getTag();
			StringBuilder sbBuilder = new StringBuilder();
			
			boolean showName = true;
			String callNumber = cursor.getString(cursor.getColumnIndex(Calls.NUMBER)); 
			long callDate = cursor.getLong(cursor.getColumnIndex(Calls.DATE));
			final int callId = cursor.getInt(cursor.getColumnIndex("_id"));
			final int isNew = cursor.getInt(cursor.getColumnIndex("new"));
			// A non-empty owner gives "owner(number)", for example "Office" and "12345" give
			// "Office(12345)". With an owner but no number, only "Office" is shown. Without an
			// owner, the raw number is shown.
			String owner = FirewallBlackListManager.queryRuleOwnerByNumber(callNumber);
			if (!TextUtils.isEmpty(owner)) {
				sbBuilder.append(owner);
			}else {
				showName = false;
			}
			
			if (!TextUtils.isEmpty(callNumber)) {
				sbBuilder.append('(').append(callNumber).append(')');
			}
			
			if (showName) {
				cacheItem.mNumberOrName.setText(sbBuilder.toString());
			}else {
				cacheItem.mNumberOrName.setText(callNumber);
			}
			
			// The text before the space is the date and the text after it is the time. For today,
			// substring(times) keeps the leading space, for example " 14:05:09"; on other days
			// only the yyyy-MM-dd part is shown.
			SimpleDateFormat sfd  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(callDate);
			String time = sfd.format(date);
			int times = time.indexOf(" ");
			if (Utils.isToday(time)) {
				cacheItem.mData.setText(time.substring(times));
			}else {
				cacheItem.mData.setText(time.substring(0, times));
			}
			cacheItem.number = callNumber;
			cacheItem.date = callDate;
			cacheItem.id = callId;
			cacheItem.mNew = isNew;
			
			//是否拦截到的短信和电话是否全部已阅读
			if (cacheItem.mNew == 1 && !mIsRead.contains(cacheItem.id)) {
				cacheItem.mNumberOrName.setTextColor(mUnreadColor);
			}else {
				cacheItem.mNumberOrName.setTextColor(mBlackColor);
			}
			
			// The listener is set again on every bind because row views are recycled; it captures
			// cacheItem, which always holds the id bound last.
			cacheItem.mDisplayCallInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clicking the expanded row collapses it, and clicking another row moves the
					// expansion there. notifyDataSetChanged rebinds the visible rows, so the
					// previously expanded row closes.
					if (mSelectItemId == cacheItem.id) {
						mSelectItemId = -1;
					}else {
						mSelectItemId = cacheItem.id;
					}
					notifyDataSetChanged();
					// The first click on an unread row records it in mIsRead, clears its flag in
					// the store and tells the activity to update its unread mark with 1.
					if (cacheItem.mNew == 1 && !mIsRead.contains(cacheItem.id)){
			    		mIsRead.add(cacheItem.id);
			    		ContentValues cv = new ContentValues();
			    		cv.put("new",0);
			    		FirewallRecordManager.updateCallFirewallLog(cacheItem.id, cv);
			    		
			    		mRefreshBlockSmsCallInterface.refreshMainActivityUnReadFlag(1);
			    	}
				}
			}); 
			
			// Only the selected row shows its delete and recover actions.
			if (mSelectItemId != -1 && mSelectItemId == cacheItem.id) {				
				cacheItem.mExpandAbleView.setVisibility(View.VISIBLE);
			}else {
				cacheItem.mExpandAbleView.setVisibility(View.GONE);
			}
			
			cacheItem.mRecover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses the id held by the holder at click time, not the id from when the
					// listener was created.
					recoverSureDialog(cacheItem.id);
				}
			});
			
			cacheItem.mDelete.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					deleteSureDialog(cacheItem.id);
				}
				
			});

	    }

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflating with the parent and false applies the parent's layout params without
			// attaching the view, which AdapterView needs.
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View view = vi.inflate(mResId, parent, false);
			ContactListItemCache cacheItem = new ContactListItemCache();
			cacheItem.mNumberOrName = (TextView)view.findViewById(R.id.call_name_or_number);
			cacheItem.mData = (TextView)view.findViewById(R.id.call_time);
			cacheItem.mDelete = view.findViewById(R.id.delButton);
			cacheItem.mRecover = view.findViewById(R.id.recoverButton);
			cacheItem.mDisplayCallInfo = view.findViewById(R.id.display_call_info);
			cacheItem.mExpandAbleView = view.findViewById(R.id.expandableView);
			// Keeping the holder as the tag lets bindView skip findViewById on recycled views.
			view.setTag(cacheItem);
			return view;			
						
		}
		
		
    }
    
	/**
	 * On OK, deletes the call by id, requeries mCursor and sets the adapter again so the list
	 * rebuilds, then refreshes the activity's counts. It only switches to the empty layout,
	 * because a deletion can never make an empty list non-empty.
	 */
	private void deleteSureDialog(final int id) {
		MyAlertDialog.Builder builder = 
    		new MyAlertDialog.Builder(getActivity());
    	View dlgView = getActivity().getLayoutInflater().inflate(R.layout.delete_recover_dialog, null);
    	
    	TextView messageView = (TextView)dlgView.findViewById(R.id.custom_dialog_message);
    	messageView.setText(R.string.firewall_delete_call_item);
    	
    	builder.setView(dlgView);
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
    			FirewallRecordManager.deleteLogCallById(id);
    			mCursor.requery();
    			mListView.setAdapter(mFirewallCallLogAdapter);
    			
    			//刷新主界面拦截到的短信和电话
    			mRefreshBlockSmsCallInterface.refershMainActivityBlockSmsCallCount();
    			
    			if (mCursor.getCount() <= 0) {
    				mListView.setVisibility(View.GONE);
    				mEmptyLayout.setVisibility(View.VISIBLE);
    			}
    			
    			//删除一条通话记录后
            	if ( mIsRead.contains(mFirewallCallLogAdapter.mSelectItemId)){
            		mIsRead.remove((Integer)mFirewallCallLogAdapter.mSelectItemId);
            	}
            	mFirewallCallLogAdapter.mSelectItemId = -1;
            	
    		}
		});
		
		builder.create().show();		
    }
	
	/**
	 * Follows the same flow as deleteSureDialog, but on OK it restores the call to the system log
	 * instead of deleting it.
	 */
	private void recoverSureDialog(final int id) {
		MyAlertDialog.Builder builder = 
    		new MyAlertDialog.Builder(getActivity());
    	View dlgView = getActivity().getLayoutInflater().inflate(R.layout.delete_recover_dialog, null);
    	
    	TextView messageView = (TextView)dlgView.findViewById(R.id.custom_dialog_message);
    	messageView.setText(R.string.firewall_recover_call_item);
    	
    	builder.setView(dlgView);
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
    			FirewallRecordManager.restoreFirewallCallLogToSystem(id);
    			mCursor.requery();
    			mListView.setAdapter(mFirewallCallLogAdapter);
    			
    			mRefreshBlockSmsCallInterface.refershMainActivityBlockSmsCallCount();
    			
    			if (mCursor.getCount() <= 0) {
    				mListView.setVisibility(View.GONE);
    				mEmptyLayout.setVisibility(View.VISIBLE);
    			}
    			//恢复一条通话记录后
            	if ( mIsRead.contains(mFirewallCallLogAdapter.mSelectItemId)){
            		mIsRead.remove((Integer)mFirewallCallLogAdapter.mSelectItemId);
            	}
            	mFirewallCallLogAdapter.mSelectItemId = -1;
    		}
		});
		
		builder.create().show();
    	
    }
	
	@Override
	public void clearMenuBg() {
		// Hides the menu background that the empty-image click faded in.
		mMenuBg.setVisibility(View.GONE);
	}
	
	/**
	 * Per-row holder with the row's view references and the values from its last bind. bindView
	 * sets number, date, id and mNew.
	 */
	static final class ContactListItemCache {
		public TextView mNumberOrName;
		public TextView mData;
		public View mDelete;
		public View mRecover;
		public View mDisplayCallInfo;
		public View mExpandAbleView;
		public String number;
		public CharSequence numberAddress;
		public long date;
		public int position;
		public int id;
		public int mNew;
	 
	}
	
}
