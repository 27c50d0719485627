/*
 * Shows the apps flagged by a virus scan and lets the user uninstall one, uninstall all in
 * sequence, or open a detail page for one. onCreate loads the list from the cache manager or from
 * ScanResultManager, depending on the where_from extra, then builds the view and passes the list
 * to VirusPoster.upload. Uninstalls go through the system delete screen. onActivityResult advances
 * a queue in mUninstallVirusList, and once that queue is drained refreshListView prunes the list,
 * shows a count and finishes the page when nothing is left. The list gets its footer and adapter
 * only after the bottom button is first drawn.
 */
package com.pelbetec.ant.antivirus;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetec.ant.R;
import com.pelbetec.ant.ScanEng.ApkInfo;
import com.pelbetec.ant.ScanEng.CacheManager;
import com.pelbetec.ant.SecurityApplication;
import com.pelbetec.ant.activity.BaseActivity;
import com.pelbetec.ant.animation.AnimationManager;
import com.pelbetec.ant.bitmaploader.BitmapLoader;
import com.pelbetec.ant.report.VirusPoster;
import com.pelbetec.sercurity.installmonitor.InstallNotifyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 查毒结果展示页
 */
public class ScanResultActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Backing data for the adapter and for refreshListView. It stays null when the extra names no
	 * known source, or when ScanResultManager has nothing stored; getCount then reports 0.
	 */
	private List<ApkInfo> mVirusList;
	/**
	 * Queue of pending uninstalls. Its head is the app whose system delete screen is currently
	 * open, and onUninstallBack removes that head when the screen returns.
	 */
	private List<ApkInfo> mUninstallVirusList = new ArrayList<ApkInfo>();
	private ListView mListView;
	private ResultAdapter mAdapter;
	private int mState = STATE_DEFAULT;
	private static final int STATE_DEFAULT = 0;
	private static final int STATE_MAL = 1;
	private static final int STATE_RISK = 2;
	private static final int STATE_SAFE = 3;
	/**
	 * Both request codes drive the queue and the refresh, but only REQUESTCODE_CLEAN returns show
	 * the toast.
	 */
	private static final int REQUESTCODE_CLEAN = 1;
	private static final int REQUESTCODE_DETAIL = 2;
	protected TextView mFooterTextView;
	public static final String EXTRA_WHERE_FROM = "where_from";
	public static final int FROM_MAIN_ACTIVITY = 1;
	public static final int FROM_VIRUS_SCAN_ACTIVITY = 2;
	public static final int FROM_NOTIFICATION = 3;

	/**
	 * Stays zero until the pre-draw listener records the button size, so zero means "not measured
	 * yet".
	 */
	private int mBottomBtnHeight;
	private int mBottomBtnWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_virus_scan_result);
		initData();
		initView();
		VirusPoster.upload(mVirusList);
	}

	private void initData() {
		// A missing extra is treated as coming from the scan screen.
		int from = getIntent().getIntExtra(EXTRA_WHERE_FROM, FROM_VIRUS_SCAN_ACTIVITY);

		if (from == FROM_MAIN_ACTIVITY || from == FROM_NOTIFICATION) {
			mVirusList = CacheManager.getIns(getApplicationContext()).getAllVirusApp();
		} else if (from == FROM_VIRUS_SCAN_ACTIVITY) {
			// getVirusList clears what it returns, so a second read, for example after the
			// activity is recreated, gets null and the page shows its empty state.
			mVirusList = ScanResultManager.getVirusList();
			if (mVirusList == null || mVirusList.size() == 0) {
				mState = STATE_SAFE;
			} else {
				mState = STATE_MAL;
			}
		}
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.scan_resultlist_listview);
		mAdapter = new ResultAdapter();
		showBackButton();
		showTitle(getString(R.string.scan_result_mal_label));

		final Button operBtn = (Button) findViewById(R.id.virus_scan_activity_stop_scan_btn);
		operBtn.setOnClickListener(this);

		// once the bottom button is measured, add a footer of the same height so the
		// last list item is not covered by the button
		ViewTreeObserver viewTreeObserver = operBtn.getViewTreeObserver();
		// The adapter is attached only here, so the list has no adapter before the first draw. The
		// footer is added before setAdapter, which is the order older ListView versions require
		// for footer views.
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// When the button is GONE its size stays 0, so this branch runs on every frame.
				// The null check on the footer still limits footer creation to once.
				if (mBottomBtnHeight == 0 || mBottomBtnWidth == 0) {
					mBottomBtnWidth = operBtn.getWidth();
					mBottomBtnHeight = operBtn.getHeight();
					if (mFooterTextView == null) {
						mFooterTextView = new TextView(SecurityApplication.getInstance());
						mFooterTextView.setBackgroundColor(getResources().getColor(R.color.background_firewall_color));
						AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, mBottomBtnHeight);
						mFooterTextView.setLayoutParams(layoutParams);
						mListView.addFooterView(mFooterTextView);
						mListView.setAdapter(mAdapter);
					}
				}
				// Returning true lets the frame draw. The listener is never removed.
				return true;
			}
		});

		if (mVirusList == null || mVirusList.size() == 0) {
			findViewById(R.id.virus_scan_activity_stop_scan_btn).setVisibility(View.GONE);
			findViewById(R.id.scan_result_nothing_im).setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			findViewById(R.id.scan_result_nothing_im).setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		mListView.setLayoutAnimation(AnimationManager.getLayoutAnimation(AnimationManager.IN_ANIMATION));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.virus_scan_activity_stop_scan_btn :
				// Clearing the queue makes onUninstallBack find it empty and return true, so a
				// single uninstall always leads straight to a refresh.
				mUninstallVirusList.clear();
				uninstallAll();
				break;
			case R.id.scan_result_item_right_btn :
				mUninstallVirusList.clear();
				ApkInfo app = (ApkInfo) v.getTag();
				uninstallApk(app);
				break;
			case R.id.scan_result_item_start :
				ApkInfo app1 = (ApkInfo) v.getTag();
				if (app1 != null)
					startApkDetail(app1);
				break;
			// A whole-row click reads the ApkInfo from the uninstall button inside the row,
			// because getView tags that button with it.
			case R.id.item_parent :
				View bt = v.findViewById(R.id.scan_result_item_right_btn);
				if (bt != null) {
					ApkInfo app2 = (ApkInfo) bt.getTag();
					if (app2 != null)
						startApkDetail(app2);
				}
				break;
		}

	}

	/**
	 * The result arrives with REQUESTCODE_CLEAN whether the user confirms or cancels.
	 * refreshListView then checks the package manager to see what was actually removed.
	 */
	public void uninstallApk(ApkInfo app) {
		Intent intent;
		intent = new Intent(Intent.ACTION_DELETE);
		intent.setData(Uri.parse("package:" + app.getPkgName()));
		startActivityForResult(intent, REQUESTCODE_CLEAN);

	}
	private void startApkDetail(ApkInfo app) {
		if (app == null)
			return;
		Intent intent = new Intent();
		intent.setClass(this, InstallNotifyActivity.class);
		intent.putExtra(InstallNotifyActivity.EXTRA_WHERE_FROM, InstallNotifyActivity.FROM_SCANRESULT_LIST);
		intent.putExtra(InstallNotifyActivity.EXTRA_PKGNAME_FLAGS, app.getPkgName());
		startActivityForResult(intent, REQUESTCODE_DETAIL);
	}
	/*
	 * 卸载或详情页返回后：若待卸载队列中还有应用则继续卸载下一个，
	 * 否则刷新列表（仅卸载返回时弹出提示）
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean refresh = false;

		// Both codes pass through onUninstallBack, so the list refreshes only once the queue is
		// drained. For example, "uninstall all" over three apps makes two silent hops and then one
		// refresh with a toast.
		if (requestCode == REQUESTCODE_CLEAN || requestCode == REQUESTCODE_DETAIL) {
			refresh = true;
			if (!onUninstallBack())
				refresh = false;
		}

		if (refresh) {
			refreshListView(requestCode == REQUESTCODE_CLEAN);
		}
	}

	/*
	 * 刷新列表,并弹出提示说清理了几个应用程序
	 */
	private void refreshListView(boolean showtoast) {
		if (isFinishing() || mVirusList == null)
			return;

		int uninstallCount = 0;

		PackageManager pm = getPackageManager();
		List<ApkInfo> tempArray = new ArrayList<ApkInfo>();
		// Entries are collected first and removed in a second pass, because removing inside the
		// for-each loop would throw ConcurrentModificationException.
		synchronized (mVirusList) {
			for (ApkInfo info : mVirusList) {
				try {
					// This throws NameNotFoundException once the package is gone, and that entry
					// is then dropped.
					pm.getPackageInfo(info.getPkgName(), 0);
					// 仍已安装且在黑名单中的应用保留在列表中
					if (!info.isBlack())
						tempArray.add(info);
				} catch (PackageManager.NameNotFoundException e) {
					tempArray.add(info);
				}
			}

			for (ApkInfo info : tempArray) {
				mVirusList.remove(info);
			}

			// The count covers every dropped entry: both uninstalled packages and installed ones
			// that are not black.
			uninstallCount = tempArray.size();
		}

		if (uninstallCount > 0 && showtoast) {
			// Uses a plural string for counts above 1 and a singular one otherwise.
			if (uninstallCount > 1) {
				Toast.makeText(this, getString(R.string.scan_results_toast, uninstallCount), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.scan_result_toast, uninstallCount), Toast.LENGTH_SHORT).show();
			}
		}

		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();

		// Closes the page once no flagged app remains.
		if (mVirusList.size() == 0) {
			finish();
		}

	}

	private void uninstallAll() {

		mUninstallVirusList.clear();

		// Snapshots the current list into the queue and opens the first delete screen;
		// onActivityResult drives the rest. An empty list starts nothing.
		mUninstallVirusList.addAll(mVirusList);
		if (mUninstallVirusList.size() > 0)
			synchronized (mUninstallVirusList) {
				uninstallApk(mUninstallVirusList.get(0));
			}
	}

	/**
	 * Clears the per-item flag that getView reads to choose between one and two lines for the
	 * virus name.
	 */
	private void resetAllState() {
		for (ApkInfo info : mVirusList) {
			info.setIsNeedShowAllVirusName(false);
		}
	}

	/**
	 * Reads mVirusList directly, so any change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class ResultAdapter extends BaseAdapter {

		LayoutInflater inflater;
		{
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mVirusList == null ? 0 : mVirusList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an out-of-range position, and getView then leaves that row
			// unfilled.
			return (mVirusList != null && position >= 0 && position < mVirusList.size()) ? mVirusList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The holder caches only the icon, label and virus-name views. The two clickable views
			// are looked up on every bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item_scan_result, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.scan_result_item_icon_iv);
				holder.label = (TextView) convertView.findViewById(R.id.scan_result_item_label_tv);
				holder.virusName = (TextView) convertView.findViewById(R.id.scan_result_item_virusname_tv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			convertView.setBackgroundResource(R.drawable.list_item_bg);
			final ApkInfo apkInfo = (ApkInfo) getItem(position);

			if (apkInfo != null) {
				// The listener and tag are set on every bind because a recycled row still carries
				// the previous item's tag.
				convertView.findViewById(R.id.scan_result_item_start).setOnClickListener(ScanResultActivity.this);
				convertView.findViewById(R.id.scan_result_item_start).setTag(apkInfo);
				holder.virusName.setMaxLines(apkInfo.bShowAllVirusName() ? 2 : 1);
				final View uninstall = convertView.findViewById(R.id.scan_result_item_right_btn);
				uninstall.setOnClickListener(ScanResultActivity.this);
				uninstall.setTag(apkInfo);

				BitmapLoader.getInstance().loadDrawable(holder.icon, apkInfo.getPkgName(), BitmapLoader.TaskType.INSTALLED_APK);
					holder.label.setText(apkInfo.getAppName());
				holder.virusName.setText(apkInfo.getVirusName());
			}
			return convertView;
		}

	}

	class ViewHolder {
		ImageView icon;
		TextView label;
		TextView virusName;
	}

	/**
	 * Pops the head of the queue and starts the next uninstall if one remains, returning false to
	 * suppress the refresh. With queue [A,B], A's return starts B and gives false; B's return
	 * empties the queue and gives true. An empty queue also gives true.
	 */
	private boolean onUninstallBack() {
		boolean ret = true;
		synchronized (mUninstallVirusList) {
			if (mUninstallVirusList.size() > 0) {
				mUninstallVirusList.remove(0);
				if (mUninstallVirusList.size() > 0) {
					uninstallApk(mUninstallVirusList.get(0));
					ret = false;
				}
			}
		}

		return ret;

	}
}
