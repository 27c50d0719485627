package com.pelbetec.ant.firewall.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelbetec.ant.R;
import com.pelbetec.ant.activity.BaseFragmentActivity;
import com.pelbetec.ant.firewall.adapter.ClearMenuBackgroundColor;
import com.pelbetec.ant.firewall.adapter.RefreshBlockSmsCallInterface;
import com.pelbetec.ant.firewall.adapter.RefreshInterceptSmsCallListInterface;
import com.pelbetec.ant.firewall.core.FirewallNotication;
import com.pelbetec.ant.firewall.core.FirewallTelephonyListener;
import com.pelbetec.ant.firewall.db.FirewallRecordManager;
import com.pelbetec.ant.firewall.fragment.AntiSpamCallFragment;
import com.pelbetec.ant.firewall.fragment.AntiSpamSmsFragment;
import com.pelbetec.ant.receiver.InterceptSmsCallChangeReceiver;
import com.pelbetec.ant.utils.SharedPreferenceUtil;
import com.pelbetec.ant.view.MyAlertDialog;
import com.pelbetec.ant.view.PagerSlidingTabStrip;
import com.pelbetec.ant.view.SelectDeleteAllOrRecoverPopupWindow;

/**
 * 防火墙短信记录主界面。
 * 包含两个标签卡，一个显示所有拦截的短信，一个显示所有拦截的电话记录。
 */
public class FirewallSmsCallMainActivity extends BaseFragmentActivity 
														implements RefreshBlockSmsCallInterface, 
														RefreshInterceptSmsCallListInterface,
														ClearMenuBackgroundColor, View.OnTouchListener{
	/**
	 * Intent extra key read in initTabSmsCallLayout; a value of CURRENT_TAB_CALL opens the call
	 * tab, and any other value or none opens the SMS tab.
	 */
	public static final String CURRENT_TAB = "sms_or_call_tab";
	public static final String CURRENT_TAB_SMS = "FirewallSmsCallMainActivity_tab_sms";
	public static final String CURRENT_TAB_CALL = "FirewallSmsCallMainActivity_tab_call";
	/**
	 * Action codes passed to deleteSureDialog; they pick both the confirmation text and the bulk
	 * operation run on OK.
	 */
	public static final int DELETE_TYPE_SMS = 1;
	public static final int DELETE_TYPE_CALL = 2;
	public static final int RECOVER_TYPE_SMS = 3;
	public static final int RECOVER_TYPE_CALL = 4;
	private int mCurrentPage;
	
	private AntiSpamFragmentAdapter mAdapter;
	private AntiSpamCallFragment mAntiSpamCallFragment;
	private AntiSpamSmsFragment mAntiSpamSmsFragment;
	private int mUnreadSms;
	private int mUnreadCall;
	private PopupWindow mDeleteRecoverListWindow;
	private View mMenuBg;
	private ProgressDialog mProgressDialog;
	
	private InterceptSmsCallChangeReceiver mRefreshBroad;
	private ViewPager mViewPager;
	public PagerSlidingTabStrip mTabs;
	TextView mTotleBlockSms = null;
	TextView mTotleBlockCall = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anti_spam_sms_call_main);
		showTitle(getResources().getString(R.string.main_btn_anti_spam));
		showBackButton();
		showRightButton(R.drawable.entry_black_list, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FirewallSmsCallMainActivity.this, FirewallBlackListActivity.class); 
				FirewallSmsCallMainActivity.this.startActivity(intent);
			}
		});
		// Both fragments are built here, before initTabSmsCallLayout, because the adapter's
		// getItem returns these same instances; after a recreation the pager shows the restored
		// ones, and instantiateItem points the fields at those.
		mAntiSpamSmsFragment = new AntiSpamSmsFragment();
		mAntiSpamCallFragment = new AntiSpamCallFragment();
		
		mMenuBg = findViewById(R.id.menu_bg);
		mRightButton.setOnTouchListener(this);
		// Must run before initTabSmsCallLayout, which reads mUnreadSms and mUnreadCall to clear
		// the shown tab and badge the other one.
		initUnreadSmsCallCount();
		initTabSmsCallLayout();
		SharedPreferenceUtil.putKeyBoolean(SharedPreferenceUtil.MAIN_ACTIVITY_UNREAD_FLAG, false);
	}
	
	private void registRefreshBroadCast() {
		if(mRefreshBroad != null) {
			return;
		}
		mRefreshBroad = new InterceptSmsCallChangeReceiver(this);
		final IntentFilter filter = new IntentFilter(FirewallTelephonyListener.ACTION_REFRESH);
		registerReceiver(mRefreshBroad, filter);
	}
	
	private void unregistRefreshBroadCast() {
		if(mRefreshBroad != null) {
			unregisterReceiver(mRefreshBroad);
			mRefreshBroad = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lists and badges are refreshed on every resume because records may have been intercepted
		// while the screen was hidden.
		registRefreshBroadCast();
		refreshInterceptSmsCall();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregistRefreshBroadCast();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Page 0 is SMS and page 1 is call; only the rows of the tab on screen are marked read
		// when leaving.
		if(mCurrentPage == 0) {
			clearUnreadSmsFlag();
		} else {
			clearUnreadCallFlag();
		}
	}

	private void initUnreadSmsCallCount() {
		long start = System.currentTimeMillis();
		mUnreadSms = SharedPreferenceUtil.getKeyInt(SharedPreferenceUtil.NEW_UNREAD_SMS_NUMBER, 0);
		Log.d("mobogenie_security", "queryUnreadFirewallSmsLogCount cost:" + (System.currentTimeMillis() - start) + "ms");
		
		long startCall = System.currentTimeMillis();
		mUnreadCall = SharedPreferenceUtil.getKeyInt(SharedPreferenceUtil.NEW_UNREAD_CALLLOG_NUMBER, 0);
		Log.d("mobogenie_security", "queryUnreadFirewallCallLogCount cost:" + (System.currentTimeMillis() - startCall) + "ms");
	}
	
	/**
	 * Reloads both counts from preferences, zeroes the count and notification of the visible tab,
	 * and badges the background tab if it still has unread items.
	 */
	private void refreshSmsCallTabUnreadFlag() {
		mUnreadSms = SharedPreferenceUtil.getKeyInt(SharedPreferenceUtil.NEW_UNREAD_SMS_NUMBER, 0);
		mUnreadCall = SharedPreferenceUtil.getKeyInt(SharedPreferenceUtil.NEW_UNREAD_CALLLOG_NUMBER, 0);
		
		if(mViewPager != null) {
			final int item = mViewPager.getCurrentItem();
			// sms
			if(item == 0) {
				if(mUnreadSms > 0) {
					mUnreadSms = 0;
					SharedPreferenceUtil.putKeyInt(SharedPreferenceUtil.NEW_UNREAD_SMS_NUMBER, mUnreadSms);
					// clear notification
					FirewallNotication.clearBlockSmsNotification(FirewallSmsCallMainActivity.this);
				}
				// background unread call flag.
				if(mUnreadCall > 0 && mTabs != null) {
					mTabs.setTabUnreadFlag(1, mUnreadCall);
				}
			} else if(item == 1){
				// call
				if(mUnreadCall > 0) {
					mUnreadCall = 0;
					SharedPreferenceUtil.putKeyInt(SharedPreferenceUtil.NEW_UNREAD_CALLLOG_NUMBER, mUnreadCall);
					// clear notification
					FirewallNotication.clearBlockCallNotification(this);
				}
				
				// background unread sms flag.
				if(mUnreadSms > 0) {
					mTabs.setTabUnreadFlag(0, mUnreadSms);
				}
			}
		}
		SharedPreferenceUtil.putKeyBoolean(SharedPreferenceUtil.MAIN_ACTIVITY_UNREAD_FLAG, false);
	}
	
	/**
	 * Marks each unread call row with new = 0 and records its id in the fragment's mIsRead. An
	 * exception stops the loop but keeps rows already updated, and the cursor is closed either
	 * way.
	 */
	private void clearUnreadCallFlag() {
		// clear unread flag
		Cursor cursor = FirewallRecordManager.queryUnreadFirewallCallLogCursor();
		try {
			if(cursor != null) {
				while(cursor.moveToNext()) {
					final int callId = cursor.getInt(cursor.getColumnIndex("_id"));
					final ContentValues v = new ContentValues();
					v.put("new", 0);
					FirewallRecordManager.updateCallFirewallLog(callId, v);
					if (mAntiSpamCallFragment != null) {
						mAntiSpamCallFragment.mIsRead.add(callId);
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		if (mAntiSpamCallFragment != null) {
			mAntiSpamCallFragment.refreshCallContentView();
		}
	}
	
	/**
	 * SMS rows use read = 1 rather than the call table's new = 0; otherwise this mirrors
	 * clearUnreadCallFlag.
	 */
	private void clearUnreadSmsFlag() {
		// clear unread flag
		Cursor cursor = FirewallRecordManager.queryUnreadFirewallSmsLogCursor();
		try {
			if(cursor != null) {
				while(cursor.moveToNext()) {
					final int smsId = cursor.getInt(cursor.getColumnIndex("_id"));
					final ContentValues v = new ContentValues();
					v.put("read", 1);
					FirewallRecordManager.updateSMSFirewallLog(smsId, v);
					if (mAntiSpamSmsFragment != null) {
						mAntiSpamSmsFragment.mIsRead.add(smsId);
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		if (mAntiSpamSmsFragment != null) {
			mAntiSpamSmsFragment.refreshSmsContentView();
		}
	}
	
	/**
	 * 防火墙短信/电话过滤Tab布局
	 * 
	 * 清除当前tab的未读计数，并为后台tab显示未查看的短信或电话数量标记。
	 * 
	 */
	private void initTabSmsCallLayout() {
		final DisplayMetrics dm = getResources().getDisplayMetrics();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mAdapter = new AntiSpamFragmentAdapter(getSupportFragmentManager());

		mViewPager.setAdapter(mAdapter);

		mTabs = (PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTabStrip);
		mTabs.setViewPager(mViewPager);
		mTabs.setShouldExpand(true);
		// 设置分隔线的颜色
		mTabs.setDividerColor(0xff8d8d8d);
		// 设置文本的颜色
		mTabs.setTextColor(0xff000000);
		mTabs.setIndicatorColor(0xff129de9);
		mTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm));
		mTabs.setDividerPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm));

		// The page is chosen before the page-change listener is attached, so onPageSelected does
		// not run for it; the notification for the first page is cleared by hand below.
		final String currentTab = getIntent().getStringExtra(CURRENT_TAB);
		mCurrentPage = 0;
		if (currentTab != null) {
			if (currentTab.equals(CURRENT_TAB_SMS)) {
				mViewPager.setCurrentItem(0);
			} else if (currentTab.equals(CURRENT_TAB_CALL)) {
				mViewPager.setCurrentItem(1);
				mCurrentPage = 1;
			} else {
				mViewPager.setCurrentItem(0);
			}
		} else {
			mViewPager.setCurrentItem(0);
		}
		
		// clear notification data
		if (mCurrentPage == 0) {
			if (mUnreadSms > 0) {
				mUnreadSms = 0;
				SharedPreferenceUtil.putKeyInt(SharedPreferenceUtil.NEW_UNREAD_SMS_NUMBER, mUnreadSms);
				// clear notification
				FirewallNotication.clearBlockSmsNotification(FirewallSmsCallMainActivity.this);
			}
		} else {
			if(mUnreadCall > 0) {
				mUnreadCall = 0;
				SharedPreferenceUtil.putKeyInt(SharedPreferenceUtil.NEW_UNREAD_CALLLOG_NUMBER, mUnreadCall);
				// clear notification
				FirewallNotication.clearBlockCallNotification(this);
			}
		}

		// Attached to mTabs rather than the ViewPager directly, since the tab strip took the pager
		// in setViewPager.
		mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageSelected(int position) {
				// Clears the stored count, notification and badge of the tab just opened.
				if (position == 1) {
					if(mUnreadCall > 0) {
						mUnreadCall = 0;
						SharedPreferenceUtil.putKeyInt(SharedPreferenceUtil.NEW_UNREAD_CALLLOG_NUMBER, mUnreadCall);
						// clear notification
						FirewallNotication.clearBlockCallNotification(FirewallSmsCallMainActivity.this);
					}
					mTabs.clearTabUnreadFlag(1);
				}
				if(position == 0) {
					if(mUnreadSms > 0) {
						mUnreadSms = 0;
						SharedPreferenceUtil.putKeyInt(SharedPreferenceUtil.NEW_UNREAD_SMS_NUMBER, mUnreadSms);
						// clear notification
						FirewallNotication.clearBlockSmsNotification(FirewallSmsCallMainActivity.this);
					}
					mTabs.clearTabUnreadFlag(0);
				}
				
				// mCurrentPage still holds the previous page here, so this marks the rows of the
				// tab being left as read; it must be updated only after this check.
				if (mCurrentPage != position) {
					if (mCurrentPage == 1) {
						clearUnreadCallFlag();
					} else {
						clearUnreadSmsFlag();
					}
				}

				mCurrentPage = position;
			}
		});

		// run after the tabs are laid out
		mTabs.post(new Runnable() {
			@Override
			public void run() {
				if( mUnreadSms > 0 && mCurrentPage == 1 ) {
					mTabs.setTabUnreadFlag(0, mUnreadSms);
				}
				if( mUnreadCall > 0 && mCurrentPage == 0 ) {
					mTabs.setTabUnreadFlag(1, mUnreadCall);
				}
			}
		});
	}
	
	/**
	 * Hides the dim overlay and popup first, then asks for confirmation on the visible tab: page 0
	 * gives the SMS variant, page 1 the call variant.
	 */
	private View.OnClickListener mOnDeleteRecoverListen = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mMenuBg.setVisibility(View.GONE);
			mDeleteRecoverListWindow.dismiss();
			switch(v.getId()) {
			case R.id.recover_all:
				if (mViewPager.getCurrentItem() == 0) {
					deleteSureDialog(RECOVER_TYPE_SMS);
				} else if(mViewPager.getCurrentItem() == 1) {
					deleteSureDialog(RECOVER_TYPE_CALL);
				}
			break;
			case R.id.delete_all:
				if(mViewPager.getCurrentItem() == 0) {
					deleteSureDialog(DELETE_TYPE_SMS);
				} else if(mViewPager.getCurrentItem() == 1) {
					deleteSureDialog(DELETE_TYPE_CALL);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isKeyUp = false;
		// Each menu press builds a new popup and fades the overlay in over 200 ms; returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			AlphaAnimation aa = new AlphaAnimation(0.0f,1.0f);
			aa.setDuration(200);
			aa.setFillAfter(false);
			mDeleteRecoverListWindow = new SelectDeleteAllOrRecoverPopupWindow(this, mOnDeleteRecoverListen, this);
			mDeleteRecoverListWindow.showAtLocation((View) findViewById(R.id.tab_sms_call),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			
			mMenuBg.startAnimation(aa);
			mMenuBg.setVisibility(View.VISIBLE);
			isKeyUp = true;
		} else {
			isKeyUp =  super.onKeyUp(keyCode, event);
		}
		
		return isKeyUp;
	}
	
	private void showProgress(String message) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(true);  
		// Not cancelable, so the dialog stays up until the bulk operation in asyncExecute
		// finishes.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	
	/**
	 * Runs r off the main thread, then dismisses the progress dialog and refreshes both lists.
	 */
	private void asyncExecute(final Runnable r) {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {				
				r.run();
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				refreshFragmentContentViewOnUIThread();
				return null;
			}
		}.execute();
	}
	
	private void refreshFragmentContentViewOnUIThread() {
		// Fragment views may only be touched on the UI thread, while this is called from
		// doInBackground.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mAntiSpamSmsFragment != null) {
					mAntiSpamSmsFragment.refreshSmsContentView();
				}
				if (mAntiSpamCallFragment != null) {
					mAntiSpamCallFragment.refreshCallContentView();
				}
			}
		});
	}
	
	/**
	 * type must be one of the four DELETE_/RECOVER_ constants; any other value keeps the layout's
	 * default message and OK does nothing but close.
	 */
	private void deleteSureDialog(final int type) {
		final MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
		final View contentView = getLayoutInflater().inflate(R.layout.delete_recover_dialog, null);
		final TextView tip = (TextView) contentView.findViewById(R.id.custom_dialog_message);
		switch(type) {
		case DELETE_TYPE_SMS:
			tip.setText(R.string.firewall_sms_delete_all_dialog_tip_message);
			break;
		case DELETE_TYPE_CALL:
			tip.setText(R.string.firewall_call_delete_all_dialog_tip_message);
			break;
		case RECOVER_TYPE_SMS:
			tip.setText(R.string.firewall_sms_recover_all_dialog_tip_message);
			break;
		case RECOVER_TYPE_CALL:
			tip.setText(R.string.firewall_call_recover_all_dialog_tip_message);
			break;
		}
		builder.setView(contentView);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{			
				dialog.dismiss();
			
				switch(type) {
				case DELETE_TYPE_SMS:
					showProgress(getResources().getString(R.string.firewall_progress_all_deleteing));
					asyncExecute(new Runnable() {
						@Override
						public void run() {
							mAntiSpamSmsFragment.deleteAllInterceptSms();
						}
					});
					break;
				case DELETE_TYPE_CALL:
					showProgress(getResources().getString(R.string.firewall_progress_all_deleteing));
					asyncExecute(new Runnable() {
						@Override
						public void run() {
							mAntiSpamCallFragment.deleteAllInterceptCall();
						}
					});
					break;
				case RECOVER_TYPE_SMS:
					showProgress(getResources().getString(R.string.firewall_progress_all_recovering));
					asyncExecute(new Runnable() {
						@Override
						public void run() {
							mAntiSpamSmsFragment.recoverAllInterceptSms();
						}
					});
					break;
				case RECOVER_TYPE_CALL:
					showProgress(getResources().getString(R.string.firewall_progress_all_recovering));
					asyncExecute(new Runnable() {
						@Override
						public void run() {
							mAntiSpamCallFragment.recoverAllInterceptCall();
						}
					});
					break;
				}				
			}
		});
				
		builder.create().show();
	}
	
	
	/** fragment adapter for the sms and call tabs */
	class AntiSpamFragmentAdapter extends FragmentPagerAdapter {
		/**
		 * Titles indexed by position: 0 is SMS and 1 is call, matching getItem.
		 */
		String[] names = {getResources().getString(R.string.firewall_main_tab_sms),getResources().getString(R.string.firewall_main_tab_call)};

		public AntiSpamFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object f = super.instantiateItem(container, position);
			if (position == 0) {
				mAntiSpamSmsFragment = (AntiSpamSmsFragment) f;
			} else {
				mAntiSpamCallFragment = (AntiSpamCallFragment) f;
			}
			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return names[position];
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f;
			switch (position) {
			case 0:
				f = mAntiSpamSmsFragment;
				break;
			case 1:
				f = mAntiSpamCallFragment;
				break;
			// Positions past 1 fall back to the call fragment; getCount keeps the pager at two
			// pages.
			default:
				f = mAntiSpamCallFragment;
			}
			return f;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	public void refreshInterceptCallSmsNumber() {
		
	}

	@Override
	public void refershMainActivityBlockSmsCallCount() {
		
	}

	@Override
	public void refreshInterceptSmsCall() {
		if (mAntiSpamSmsFragment != null) {
			mAntiSpamSmsFragment.refreshSmsContentView();
		}
		
		if (mAntiSpamCallFragment != null) {
			mAntiSpamCallFragment.refreshCallContentView();
		}
		
		refreshSmsCallTabUnreadFlag();
	}

	@Override
	public void refreshMainActivityUnReadFlag(int type) {
		
		if(type == 0) {
			if(--mUnreadSms <= 0) {
				initUnreadSmsCallCount();
				if(mUnreadSms <= 0) {
					mTabs.clearTabUnreadFlag(0);
				}
			}
		} else if(type == 1) {
			if(--mUnreadCall <= 0) {
				initUnreadSmsCallCount();
				if(mUnreadCall <= 0) {
					mTabs.clearTabUnreadFlag(1);
				}
			}
		}
	}

	@Override
	public void clearMenuBg() {
		mMenuBg.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() == R.id.title_right_btn) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mRightButton.setAlpha(130);
				break;
			case MotionEvent.ACTION_UP:
				mRightButton.setAlpha(255);
				break;
			case MotionEvent.ACTION_MOVE:
				mRightButton.setAlpha(130);
				break;
			default:
				mRightButton.setAlpha(255);
			}
		}
		
		return false;
	}

}
