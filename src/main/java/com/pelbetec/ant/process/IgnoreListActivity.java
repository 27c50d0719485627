/*
 * Shows the apps on the ignore list and lets the user take them off it. onCreate binds the list
 * view to the adapter, then starts a background thread that fetches the list from IgoreListManager
 * and posts it to TaskHandler. The handler fills the shared list on the UI thread, picks the empty
 * or default state and refreshes the screen. Tapping a row posts its position to the same handler,
 * which removes the app from the list and the manager and sets a flag that onPause reads to notify
 * InstallManager.
 */
package com.pelbetec.ant.process;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetec.ant.R;
import com.pelbetec.ant.ScanEng.ApkInfo;
import com.pelbetec.ant.ScanEng.IgoreListManager;
import com.pelbetec.ant.activity.BaseActivity;
import com.pelbetec.ant.bitmaploader.BitmapLoader;
import com.pelbetec.sercurity.installmonitor.InstallManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class IgnoreListActivity extends BaseActivity {
	private static final int STATE_DEFAULT = 0;
	private static final int STATE_EMPTY = 1;

	private static final int MSG_ID_LOAD_FINISH = 1;
	private static final int MSG_ID_NOTIFY_ADAPTER = 2;

	/**
	 * Backing data for the adapter; row positions index straight into this list, and the handler
	 * adds or removes entries from it.
	 */
	private List<ApkInfo> mIgnoreListApps = new ArrayList<ApkInfo>();

	private int mState = STATE_DEFAULT;
	private ListView mListView;

	private boolean mStop = false;

	private IgnoreListAdapter mAdapter;

	/**
	 * Built while the activity is constructed, so the default Handler constructor binds it to the
	 * looper of that thread, the UI thread.
	 */
	private TaskHandler mHandler = new TaskHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_virus_scan_result);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		// Loading runs off the UI thread; its result comes back only as an MSG_ID_LOAD_FINISH
		// message.
		new TaskThread(mHandler).start();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.scan_resultlist_listview);
		// The layout is shared with the scan result screen, so its option bar is hidden here.
		findViewById(R.id.virus_scan_activity_opt_layout).setVisibility(View.GONE);
		showBackButton();
		showTitle(getString(R.string.ignore_list_title));

		mAdapter = new IgnoreListAdapter();
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 刷新界面
	 */
	private void refreshView() {
		// Shows either the placeholder with the ignore-list tip and icon, or the list, never both.
		if (mState == STATE_EMPTY) {
			View view = findViewById(R.id.scan_result_nothing_im);
			TextView tv = (TextView) view.findViewById(R.id.scan_result_nothing_tv);
			tv.setText(R.string.ignore_list_nothing_tip);
			ImageView img = (ImageView) view.findViewById(R.id.scan_result_nothing_icon);
			img.setImageResource(R.drawable.no_ignore_list);
			view.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.scan_result_nothing_im).setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Adapter for the ignore list.
	 */
	private class IgnoreListAdapter extends BaseAdapter {

		/**
		 * One listener serves every row; the row's position comes from the view tag set in
		 * getView.
		 */
		protected View.OnClickListener deleteListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();

				Message msg = mHandler.obtainMessage();
				msg.what = MSG_ID_NOTIFY_ADAPTER;
				msg.arg1 = position;
				mHandler.sendMessage(msg);

			}
		};

		@Override
		public int getCount() {
			return mIgnoreListApps.size();
		}

		@Override
		public ApkInfo getItem(int position) {
			return mIgnoreListApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row keeps its old views, but getView rebinds text, tag and icon on
				// every call, so stale data is overwritten.
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_add_white_list, null);
			}
			ApkInfo am = getItem(position);
			TextView tv = (TextView) convertView.findViewById(R.id.add_white_list_name_tv);
			tv.setText(am.getAppName());

			ImageView view = (ImageView) convertView.findViewById(R.id.add_white_list_icon_iv);

			ImageView iv = (ImageView) convertView.findViewById(R.id.add_white_list_iv);
			iv.setImageResource(R.drawable.remove_item);
			View view2 = convertView.findViewById(R.id.add_white_list_item);
			view2.setOnClickListener(deleteListener);
			// For example, the third row gets tag 2, which the handler later uses as the index to
			// remove.
			view2.setTag(Integer.valueOf(position));

			// Icons are looked up by package name as installed apps, so the load may finish after
			// the row is shown.
			BitmapLoader.getInstance().loadDrawable(view, am.getPkgName(), BitmapLoader.TaskType.INSTALLED_APK);
			return convertView;
		}
	}

	/**
	 * Loads the ignore list in the background.
	 */
	private class TaskThread extends Thread {
		private Handler mHandler;

		public TaskThread(Handler h) {
			mHandler = h;
		}

		@Override
		public void run() {
			mIgnoreListApps.clear();
			initAdapter();
		}

		private void initAdapter() {

			// The fetched list travels in msg.obj; the handler casts it to ArrayList, so the
			// manager must return that type.
			List<ApkInfo> tempList = IgoreListManager.getIns(IgnoreListActivity.this).getIngoreList();	
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_ID_LOAD_FINISH;
			msg.obj = tempList;
			mHandler.sendMessage(msg);

		}
	}

	/**
	 * Handles the loaded list and item removal on the UI thread.
	 */
	private static class TaskHandler extends Handler {
		/**
		 * Weak, so queued messages do not keep a finished activity alive; handleMessage drops
		 * messages once it is cleared.
		 */
		private WeakReference<Activity> mWr = null;

		/**
		 * Set after any removal; nothing shown resets it, so every later pause also reports the
		 * change.
		 */
		private boolean mIsOnChange = false;

		public TaskHandler(Activity activity) {
			mWr = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			IgnoreListActivity activity = (IgnoreListActivity) mWr.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_ID_LOAD_FINISH:
				@SuppressWarnings("unchecked")
				ArrayList<ApkInfo> list = (ArrayList<ApkInfo>) msg.obj;
				activity.mIgnoreListApps.addAll(list);
				 
				// An empty result switches to the placeholder; only a non-empty result notifies
				// the adapter.
				if (activity.mIgnoreListApps.size() == 0) {
					activity.mState = STATE_EMPTY;
				}
				else {
					activity.mState = STATE_DEFAULT;
					activity.mAdapter.notifyDataSetChanged();
					
				}
				activity.refreshView();
				break;
			case MSG_ID_NOTIFY_ADAPTER:
				int position = msg.arg1;
				// The entry is read before removal so its label and info stay available for the
				// toast and the manager.
				ApkInfo apkInfo = (ApkInfo)activity.mIgnoreListApps.get(position);
				String label = apkInfo.getAppName();
				activity.mIgnoreListApps.remove(position);				
				// Removing the only remaining app leaves size 0, so the state becomes empty and
				// the placeholder replaces the list.
				if (activity.mIgnoreListApps.size() == 0) {
					activity.mState = STATE_EMPTY;
					activity.refreshView();
				}
				activity.mAdapter.notifyDataSetChanged();
				// The stored ignore list is updated after the on-screen list has already changed.
				IgoreListManager.getIns(activity).removeFormIgnoreList(apkInfo);
				mIsOnChange = true;
				
				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.process_white_list_remove, label), Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// InstallManager is told only when at least one app was removed while this screen was
		// open.
		if (mHandler.mIsOnChange) {
			InstallManager.getIns(this).onRemoveIngnore();
		}
	}

	@Override
	protected void onDestroy() {
		mStop = true;
		super.onDestroy();
		
	}

}
