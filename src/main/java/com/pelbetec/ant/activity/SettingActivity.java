/*
 * Lists the settings screen: three toggles saved straight to shared preferences, links to the
 * blacklist, ignore list and about screens, a rate entry, and an app update check. The update path
 * runs updatePkg's background check, whose callbacks (onCheckStart, onCheckFinish) show a progress
 * dialog and then either offer an install of a cached package or hand over to the updater's
 * download dialog. The download callbacks turn progress, completion and errors into notifications,
 * toasts and an install. mCheckPkgDialog and apkPath are the state shared between these callbacks.
 */
package com.pelbetec.ant.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelbetec.ant.R;
import com.pelbetec.ant.SecurityApplication;
import com.pelbetec.ant.firewall.activity.FirewallBlackListActivity;
import com.pelbetec.ant.process.IgnoreListActivity;
import com.pelbetec.ant.update.CheckResult;
import com.pelbetec.ant.update.PkgDownloader;
import com.pelbetec.ant.update.PkgUpdater;
import com.pelbetec.ant.utils.AppUtil;
import com.pelbetec.ant.utils.FileUtil;
import com.pelbetec.ant.utils.ManifestUtil;
import com.pelbetec.ant.utils.NetworkUtil;
import com.pelbetec.ant.utils.NotifyUtil;
import com.pelbetec.ant.utils.SdcardUtil;
import com.pelbetec.ant.utils.SharedPreferenceUtil;
import com.pelbetec.ant.view.MyAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;

public class SettingActivity extends BaseActivity implements View.OnClickListener, PkgUpdater.IUpdateMonitor, PkgDownloader.IDownloadListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Created in onCheckStart; onCheckFinish acts only while it is still showing, so cancelling it
	 * drops the result.
	 */
	private Dialog mCheckPkgDialog;
	/**
	 * Set in onCheckFinish to a cached package file when one is usable, otherwise to the directory
	 * given to the update dialog.
	 */
	private String apkPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		ToggleButton tb = (ToggleButton) findViewById(R.id.update_db_tb);
		// Auto-update of the database defaults to on when the key has never been saved.
		tb.setChecked(SharedPreferenceUtil.getKeyBoolean(SharedPreferenceUtil.IS_AUTO_UPDATE_DB_KEY, true));
		final ToggleButton tb1 = (ToggleButton) findViewById(R.id.real_time_protecte);
		tb1.setChecked(SharedPreferenceUtil.isRealTimeProtected());
		final ToggleButton tb2 = (ToggleButton) findViewById(R.id.intelligence_intercept);
		tb2.setChecked(SharedPreferenceUtil.isIntellInterupt()); 
		// Listeners are attached after setChecked, so restoring the saved states does not run
		// onCheckedChanged and write them back.
		tb.setOnCheckedChangeListener(this);
		tb1.setOnCheckedChangeListener(this);
		tb2.setOnCheckedChangeListener(this);

		showBackButton();
		showTitle(getString(R.string.setting_page_title));

		findViewById(R.id.antispam_black_list_btn).setOnClickListener(this);
		findViewById(R.id.ignore_list_btn).setOnClickListener(this);
		findViewById(R.id.other_rate_us_btn).setOnClickListener(this);
		findViewById(R.id.check_update_btn).setOnClickListener(this);
		findViewById(R.id.about_us_btn).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ignore_list_btn:
			startActivity(new Intent(this, IgnoreListActivity.class));

			break;
		case R.id.antispam_black_list_btn:
			Intent intent = new Intent(this, FirewallBlackListActivity.class);
			startActivity(intent);
			break;
		case R.id.other_rate_us_btn:
			// The Play Store is tried first when available; otherwise a generic market intent is
			// sent, and if nothing handles it the exception is swallowed and nothing happens.
			if (AppUtil.isGPAvailable(this)) {
				openGooglePlay();
			} else {
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setData(Uri.parse("market://details?id=" + getPackageName()));
				try {
					startActivity(it);
				} catch (Exception e) {
				}
			}
			break;
		case R.id.check_update_btn:
			// This channel is updated through the app market instead of the built-in updater
			if (ManifestUtil.getChannelID(this) == 1001) {
				if (AppUtil.isGPAvailable(this)) {
					openGooglePlay();
				} else {
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.setData(Uri.parse("market://details?id=" + getPackageName()));
					try {
						startActivity(it);
					} catch (Exception e) {
					}
				}
			} else
				updatePkg();
			break;
		case R.id.about_us_btn:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void updatePkg() {
		// Offline, a dialog explains the problem; its positive button opens network settings and
		// its negative button only closes it.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
			View contentView = getLayoutInflater().inflate(R.layout.delete_recover_dialog, null);
			((TextView) contentView.findViewById(R.id.custom_dialog_message)).setText(R.string.virus_db_update_no_network);
			builder.setView(contentView);
			builder.setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppUtil.startNetworkSettting(SettingActivity.this);
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), null);

			builder.create().show();
		} else {
			// The check runs off the UI thread. The monitor is set before check() so its callbacks
			// reach this activity; onCheckFinish clears it again.
			new Thread() {
				@Override
				public void run() {
					PkgUpdater.getInstance().setMonitor(SettingActivity.this);
					PkgUpdater.getInstance().check();
				};
			}.start();
		}
	}

	private void openGooglePlay() {
		String pkg = getPackageName();
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// This names the Play Store component explicitly; if it cannot start, the store's web page
		// is opened instead, and a second failure is ignored.
		it.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
		it.setData(Uri.parse("market://details?id=" + pkg));
		try {
			startActivity(it);
		} catch (Exception e) {
			it = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
			try {
				startActivity(it);
			} catch (Exception _e) {
			}
		}
	}

	/**
	 * The dialog is cancelable and its only button just dismisses it; either way onCheckFinish
	 * then sees it not showing and ignores the result.
	 */
	private Dialog getCheckPkgDialog() {
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_updating_db, null);
		((TextView) view.findViewById(R.id.update_notify_tv)).setText(R.string.check_pkg_new_version);
		builder.setView(view);
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	@Override
	public void onCheckStart() {
		// check() is started from a background thread, so the dialog is built and shown through
		// runOnUiThread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mCheckPkgDialog = getCheckPkgDialog();
				mCheckPkgDialog.show();
			}
		});
	}

	@Override
	public void onCheckFinish(final CheckResult cr) {
		// The check is judged on the UI thread, after onCheckStart has shown the dialog there, so
		// a quick answer is not lost; a dialog the user cancelled drops it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PkgUpdater.getInstance().setMonitor(null);
					if (mCheckPkgDialog == null || !mCheckPkgDialog.isShowing()) {
						return;
					}
					mCheckPkgDialog.dismiss();

					if (cr != null) {
						if (cr.getResultCode() == PkgUpdater.RET_CODE_NEW_VERSION) {
							// The server version code arrives as a string and is parsed; equal or
							// lower means no update, e.g. server 12 against installed 12 gives the
							// no-need toast.
							if (Integer.valueOf(cr.getVersionCode()) <= ManifestUtil.getVersionCode(getApplicationContext())) {
								Toast.makeText(getApplicationContext(), getString(R.string.virus_db_update_noneed), Toast.LENGTH_LONG).show();
							} else {
								// Reuse an already downloaded package of the same version if present
								boolean isDownloaded = false;
								// Cache lookup: external storage is tried first. When it is valid,
								// apkPath keeps the external temp directory even if no usable file
								// is found there, so the internal directory is consulted only when
								// external storage is not valid.
								apkPath = null;
								if (SdcardUtil.isValidExternalStorage()){
									apkPath = FileUtil.getSdcardTmpDir();
									File exist = new File(FileUtil.addSlash(apkPath) + "mobosecurity.apk");
									if (exist.exists()){
										// A cached file counts only if it parses, has exactly the
										// offered version code and passes hasSameSignature.
										PackageInfo packageInfo = SecurityApplication.getInstance().getPackageManager().getPackageArchiveInfo(exist.getAbsolutePath(), PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
										if (packageInfo != null && packageInfo.versionCode == Integer.valueOf(cr.getVersionCode()) && hasSameSignature(packageInfo)){
											isDownloaded = true;
											apkPath = FileUtil.addSlash(apkPath) + "mobosecurity.apk";
										}
									}
								}
								if (apkPath == null){
									apkPath = FileUtil.getInternalTmpDir();
									File existIn = new File(FileUtil.addSlash(apkPath) + "mobosecurity.apk");
									if (existIn.exists()){
										// Mode 644 makes the internal file readable by other users
										// before it is parsed and possibly handed on for
										// installation.
										FileUtil.chmodFile(FileUtil.addSlash(apkPath) + "mobosecurity.apk", "644");
										PackageInfo packageInfo = SecurityApplication.getInstance().getPackageManager().getPackageArchiveInfo(existIn.getAbsolutePath(), PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
										if (packageInfo != null && packageInfo.versionCode == Integer.valueOf(cr.getVersionCode()) && hasSameSignature(packageInfo)){
											isDownloaded = true;
											apkPath = FileUtil.addSlash(apkPath) + "mobosecurity.apk";
										} 
									}
								}
								// A usable cached file goes straight to the install dialog with
								// its full path; otherwise the update dialog gets apkPath, which
								// at this point is the chosen temp directory.
								if (isDownloaded) 
									PkgUpdater.getInstance().showInstallDlg(SettingActivity.this, cr, apkPath, false);
								else 
									PkgUpdater.getInstance().showUpdateDlg(SettingActivity.this, SettingActivity.this, cr, apkPath, false);
							}
						} else if (cr.getResultCode() == PkgUpdater.RET_CODE_NO_VERSION) {
							Toast.makeText(getApplicationContext(), getString(R.string.virus_db_update_noneed), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.check_pkg_failed), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.check_pkg_failed), Toast.LENGTH_LONG).show();
					}
				}
			});
	}

	/**
	 * Rejects a null archive, a different package name or missing signatures. Arrays.equals
	 * compares signatures element by element in order, so the same signatures in another order
	 * count as different; a failed lookup of the installed package also returns false.
	 */
	private boolean hasSameSignature(PackageInfo archiveInfo) {
		if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName) || archiveInfo.signatures == null || archiveInfo.signatures.length == 0)
			return false;
		try {
			PackageInfo installed = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archiveInfo.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onDownStart() {
		// Starts the download feedback with a toast.
		Toast.makeText(this, getString(R.string.update_download_begin), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDownFinish(String path) {
		// The progress notification is replaced by a finished one, and installation of the
		// downloaded file at path starts right away.
		NotifyUtil.clearNotify(this, NotifyUtil.DOWNLOAD_NOTIFY_ID);
		NotifyUtil.sendDownFinishNotifi(this, path);
		AppUtil.installPkg(path);
	}

	@Override
	public void onDownError() {
		// Run on the UI thread: the progress notification is removed and a failure toast shown.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				NotifyUtil.clearNotify(SettingActivity.this, NotifyUtil.DOWNLOAD_NOTIFY_ID);
				Toast.makeText(SettingActivity.this, getString(R.string.update_download_failed), Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	public void onDiskNotEnough() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(SettingActivity.this, getString(R.string.update_not_enough_space), Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	public void onProgressUpdate(int progress) {

		// Each progress value is passed straight to the download notification.
		NotifyUtil.sendDownNotifi(this, progress);

	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking needs onResume and onPause called in pairs, mirroring the
		// activity lifecycle.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		
		// The button id picks which preference the new state is written to; any other id is
		// ignored.
		if (id == R.id.update_db_tb) 
			SharedPreferenceUtil.putKeyBoolean(SharedPreferenceUtil.IS_AUTO_UPDATE_DB_KEY, isChecked);
		else if (id == R.id.real_time_protecte) 
			SharedPreferenceUtil.setRealTimeProtected(isChecked);
		else if (id == R.id.intelligence_intercept)
			SharedPreferenceUtil.setIntellInterupt(isChecked);
		
	}

}
