/*
 * Reacts to package installs and removals. onInstall shows a scanning ticker and hands the package
 * name to a looper thread, which scans it; ScanCallback passes each result to onScanEnd. A
 * malicious result opens InstallNotifyActivity, stores a red scan status, notifies listeners and
 * rebuilds notification 1006 from the virus name list. A clean one posts notification 1005, which
 * launches the app. onRemove drops the cache entry and undoes the notification or status that
 * package caused.
 */
package com.pelbetec.sercurity.installmonitor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelbetec.ant.R;
import com.pelbetec.ant.ScanEng.ApkInfo;
import com.pelbetec.ant.ScanEng.CacheManager;
import com.pelbetec.ant.ScanEng.IScanCallback;
import com.pelbetec.ant.ScanEng.IScanContent;
import com.pelbetec.ant.ScanEng.IScanEng;
import com.pelbetec.ant.ScanEng.PkgNameContent;
import com.pelbetec.ant.ScanEng.ScanEngImpl;
import com.pelbetec.ant.antivirus.ScanResultActivity;
import com.pelbetec.ant.utils.SharedPreferenceUtil;
import com.pelbetec.ant.view.MainAnimateLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton. It scans new installs on a low-priority looper thread and keeps the
 * virus notification and the stored scan status up to date. LOCK guards listeners,
 * VIRUS_NAME_LOCK the virus name list, and STATUS_CHANGE_LOCK the status writes.
 */
public class InstallManager {

	/**
	 * Guarded by LOCK; registering the same listener twice adds it once.
	 */
	private List<IVirusStatusChangeListener> mListenerList = new ArrayList<IVirusStatusChangeListener>();
	private final static Object LOCK = new Object();
	private final static Object VIRUS_NAME_LOCK = new Object();
	private final static Object STATUS_CHANGE_LOCK = new Object();
	private Context mContext;
	private static final int INSTALL_SCAN_WHAT = 1;
	private IScanCallback mScanCallback;
	private CacheManager mCacheManager;
	/**
	 * Package that last received the safe notification 1005; onRemove cancels 1005 only when this
	 * package is removed.
	 */
	private String mSafePkgName = "";
	private static InstallManager mInstallManager;
	/**
	 * Packages flagged during this process, in the order found; the first one labels notification
	 * 1006. Nothing checks for duplicates, so a package flagged twice counts twice.
	 */
	private List<String> mVirusPkgName = new ArrayList<String>();
	/**
	 * Written on the scan thread and polled by onInstall on the caller's thread; volatile makes
	 * the write visible so the wait loop ends.
	 */
	private volatile ScanHandler mHandler;

	/**
	 * Synchronized so that concurrent first calls create one instance; the context from the first
	 * call is the one kept.
	 */
	public static synchronized InstallManager getIns(Context context) {
		if (mInstallManager == null) {
			mInstallManager = new InstallManager(context);
		}
		return mInstallManager;
	}

	InstallManager(Context context) {
		mContext = context;
		init();
	}

	private void init() {
		mScanCallback = new ScanCallback();
		mCacheManager = CacheManager.getIns(mContext);
		// mHandler is assigned on the scan thread itself, so it stays null until that thread runs;
		// onInstall waits for it.
		new InstallScanThread().start();
	}

	public void registerListener(IVirusStatusChangeListener listener) {
		synchronized (LOCK) {
			if (!mListenerList.contains(listener))
				mListenerList.add(listener);
		}
	}

	public void unRegisterListener(IVirusStatusChangeListener listener) {
		synchronized (LOCK) {
			if (mListenerList.contains(listener)) {
				mListenerList.remove(listener);
			}
		}
	}

	public void onInstall(String pkgName) {
		if (!TextUtils.isEmpty(pkgName)) {
			String label = getLabel(pkgName);
			// A package whose label can't be read (getLabel returns "") is neither announced nor
			// scanned.
			if (!TextUtils.isEmpty(label)) {
				String ticker = mContext.getString(
						R.string.install_notify_notify_scanning, label);
				VirusNotifyUtils.getIns(mContext).showTicker(
						R.drawable.install_notify_scanning_icon, ticker);

				// The first install after a cold start can come before the scan thread has made
				// mHandler: it waits for it, polling as ScanengDatabase.insert does.
				while (mHandler == null) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				}
				// Handled by ScanHandler on the scan thread, which calls scanByPkgName.
				Message msg = mHandler.obtainMessage();
				msg.what = INSTALL_SCAN_WHAT;
				msg.obj = pkgName;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Returns "" when the package is not installed.
	 */
	public String getLabel(String pkgName) {
		PackageManager pm = mContext.getPackageManager();
		String label = "";
		try {
			label = pm.getApplicationLabel(
					pm.getApplicationInfo(pkgName, 0))
					.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return label;
	}

	public void onRemove(String pkgName) {

		if (!TextUtils.isEmpty(pkgName)) {
			// The cached info is read before it is removed, because the removal would lose whether
			// the package was flagged.
			ApkInfo info = mCacheManager.getApkInfo(pkgName);
			mCacheManager.removeApkInfo(pkgName);

			if (info != null && info.isBlack()) {
				onVirusRemove(info);
			} else if (info != null && pkgName.equals(mSafePkgName)) {
				VirusNotifyUtils.getIns(mContext).cancelNotify(1005);
			}
		}
	}

	/**
	 * Each install gets a fresh engine; the result comes back through
	 * mScanCallback.onScanOneFinish.
	 */
	private void scanByPkgName(String pkgName) {
		if (!TextUtils.isEmpty(pkgName)) {
			IScanContent scanContent = new PkgNameContent(pkgName);
			IScanEng scanEng = new ScanEngImpl(mContext);
			scanEng.setScanContent(scanContent);
			scanEng.startScan(mScanCallback, 0);
		}
	}

	private void onScanEnd(ApkInfo info) {
		if (info != null) {
			if (info.isBlack()) {
				onVirusAdd(info);
				synchronized (VIRUS_NAME_LOCK) {
					mVirusPkgName.add(info.getPkgName());
					// The notification is rebuilt while VIRUS_NAME_LOCK is held, so its count matches the
					// list.
					showVirusAddNotify();
				}
			} else {
				// The safe notification needs a launchable activity; without one, nothing is shown
				// and mSafePkgName is unchanged.
				String title = mContext
						.getString(R.string.install_notify_installed_safe);
				String content = mContext.getString(
						R.string.install_notify_installed_safe_summary,
						info.getAppName());
				ComponentName cn = getComponentName(info.getPkgName());
				if (cn != null) {
					VirusNotifyUtils.ExtendData ext = new VirusNotifyUtils.ExtendData();
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					intent.setComponent(cn);
					ext.intent = intent;
					VirusNotifyUtils.getIns(mContext).showTicker(
							R.drawable.install_notify_safe_ticker_icon, content);
					VirusNotifyUtils.getIns(mContext).sendNotification(
							1005, null,
							title, content, ext);
					mSafePkgName = info.getPkgName();
				}
			}
		}
	}

	// onVirusAdd时通知主扫描界面改变状态
	private void onVirusAdd(ApkInfo info) {
		// The detail screen is started first, then the red status is stored, then listeners are
		// told, so they read the new status.
		Intent intent = new Intent();
		intent.setClass(mContext, InstallNotifyActivity.class);
		intent.putExtra(InstallNotifyActivity.EXTRA_PKGNAME_FLAGS, info.getPkgName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		synchronized (STATUS_CHANGE_LOCK) {
			SharedPreferenceUtil.putKeyInt(SharedPreferenceUtil.SCAN_STATUS, MainAnimateLayout.STATUS_RED);
		}
		synchronized (LOCK) {
			for (IVirusStatusChangeListener listener : mListenerList) {
				listener.onVirusStatusChange();
			}
		}
	}

	// onVirusRemove时若virus列表中没有病毒，则应通知主扫描界面改变状态
	private void onVirusRemove(ApkInfo info) {
		synchronized (VIRUS_NAME_LOCK) {
			boolean bReShow = false;
			for (String pkgName : mVirusPkgName) {
				if (info.getPkgName().equals(pkgName)) {
					// The loop breaks right after removing, since going on iterating a modified
					// ArrayList would throw ConcurrentModificationException.
					mVirusPkgName.remove(pkgName);
					bReShow = true;
					break;
				}
			}
			// 1006 is cancelled only when this call removed the last flagged name.
			if (bReShow && (mVirusPkgName == null || mVirusPkgName.size() == 0)) {
				VirusNotifyUtils.getIns(mContext).cancelNotify(1006);
			}
		}

		// The status turns blue only when the cache holds no virus apps at all, whatever the name
		// list says, so a virus found by an earlier scan keeps it red.
		List<ApkInfo> listInfo = mCacheManager.getAllVirusApp();
		if (listInfo == null || listInfo.size() == 0) {
			synchronized (STATUS_CHANGE_LOCK) {
				SharedPreferenceUtil.putKeyInt(SharedPreferenceUtil.SCAN_STATUS, MainAnimateLayout.STATUS_BLUE);
			}
		}

		synchronized (LOCK) {
			for (IVirusStatusChangeListener listener : mListenerList) {
				listener.onVirusStatusChange();
			}
		}
	}

	/**
	 * Ignoring a package follows the removal path (list, notification, status, listeners), but its
	 * cache entry is kept.
	 */
	public void addToIgnor(String pkgName) {
		ApkInfo info = mCacheManager.getApkInfo(pkgName);
		onVirusRemove(info);
	}

	/**
	 * Sets the red status without checking the cache, then notifies listeners.
	 */
	public void onRemoveIngnore() {
		synchronized (STATUS_CHANGE_LOCK) {
			SharedPreferenceUtil.putKeyInt(SharedPreferenceUtil.SCAN_STATUS, MainAnimateLayout.STATUS_RED);
		}
		synchronized (LOCK) {
			for (IVirusStatusChangeListener listener : mListenerList) {
				listener.onVirusStatusChange();
			}
		}
	}

	/**
	 * Picks the first ACTION_MAIN activity of the package. If the package is missing or has no
	 * such activity, the lookup or iterator().next() throws and null is returned.
	 */
	private ComponentName getComponentName(String pkgName) {
		PackageManager pm = mContext.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(pkgName, 0);

			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.setPackage(pi.packageName);
			List<ResolveInfo> apps = pm
					.queryIntentActivities(resolveIntent, 0);
			ResolveInfo ri = apps.iterator().next();

			if (ri != null) {

				String className = ri.activityInfo.name;
				return new ComponentName(pkgName, className);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Only onScanOneFinish acts; the other callbacks are empty.
	 */
	class ScanCallback implements IScanCallback {

		@Override
		public void onScanEngInitStart() {
		}

		@Override
		public void onScanEngInitFinish() {
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onScanOneStart(ApkInfo info, List<ApkInfo> preScanList,
				float percent) {

		}

		@Override
		public void onScanOneFinish(ApkInfo info, List<ApkInfo> preScanList) {
			onScanEnd(info);
		}

		@Override
		public void onScanFinish() {

		}

		@Override
		public void onError() {

		}

		@Override
		public void onPause() {
		}
	}

	/**
	 * Made with the no-argument constructor on InstallScanThread, so it runs on that thread's
	 * looper.
	 */
	class ScanHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case INSTALL_SCAN_WHAT:
				String pkgName = (String) msg.obj;
				scanByPkgName(pkgName);
				break;
			}
		}
	}

	class InstallScanThread extends Thread {

		private Looper mLooper;

		@Override
		public void run() {
			// prepare must come before the handler is built: Handler() throws on a thread with no
			// looper.
			Looper.prepare();

			mLooper = Looper.myLooper();

			mHandler = new ScanHandler();

			this.setPriority(MIN_PRIORITY);

			// Blocks here, handling queued scans, until the looper quits.
			Looper.loop();
		}

		public void stopThread() {
			if (mLooper != null) {
				mLooper.quit();
			}
		}

	}

	/**
	 * Callers hold VIRUS_NAME_LOCK. The label comes from the first name. With more names the second
	 * summary format is used with that label and the total count. The ticker always uses the
	 * single-app text.
	 */
	private void showVirusAddNotify() {
		// Nothing is posted for an empty list.
		if (mVirusPkgName == null || mVirusPkgName.size() == 0) {
			return;
		}
		String label = getLabel(mVirusPkgName.get(0));
		String content = null;
		// For [a] the summary names a alone; for [a, b, c] it uses mal_summary2 with a's label and
		// 3.
		if (mVirusPkgName.size() == 1) {
			content = mContext
					.getString(
							R.string.install_notify_installed_mal_summary,
							label);
		} else {
			content = mContext
					.getString(
							R.string.install_notify_installed_mal_summary2,
							label, mVirusPkgName.size());
		}

		VirusNotifyUtils.getIns(mContext).showTicker(
				R.drawable.install_notify_mal_ticker_icon,
				mContext.getString(
						R.string.install_notify_installed_mal_summary, label));
		Intent intent = new Intent();
		intent.setClass(mContext, ScanResultActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.putExtra(ScanResultActivity.EXTRA_WHERE_FROM, ScanResultActivity.FROM_NOTIFICATION);
		VirusNotifyUtils.ExtendData ext = new VirusNotifyUtils.ExtendData();
		ext.intent = intent;
		String title = mContext.getString(R.string.install_notify_find_Virus);
		VirusNotifyUtils.getIns(mContext).sendNotification(
				1006, null, title, content, ext);
	}

}
