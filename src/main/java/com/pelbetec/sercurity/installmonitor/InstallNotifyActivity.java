/*
 * Shows the details of one flagged package named by the pkgname extra: its icon, label, package
 * name and cached virus name. The left button opens the system uninstall screen and, on return,
 * closes this screen if the package is gone; the right button simply closes it. The more button
 * toggles a small popup whose one item asks for confirmation and then adds the cached ApkInfo to
 * the ignore list. The from extra changes only the title.
 */
package com.pelbetec.sercurity.installmonitor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelbetec.ant.R;
import com.pelbetec.ant.ScanEng.ApkInfo;
import com.pelbetec.ant.ScanEng.CacheManager;
import com.pelbetec.ant.ScanEng.IgoreListManager;
import com.pelbetec.ant.view.MyAlertDialog;

public class InstallNotifyActivity extends Activity implements View.OnClickListener {

	public static final String EXTRA_PKGNAME_FLAGS = "pkgname";
	
	/**
	 * Values are FROM_INSTALL_MONITOR and FROM_SCANRESULT_LIST; without the extra,
	 * FROM_INSTALL_MONITOR is assumed.
	 */
	public static final String EXTRA_WHERE_FROM = "from";
	
	public static final int FROM_INSTALL_MONITOR = 2;
	public static final int FROM_SCANRESULT_LIST = 1;
	
	private ImageView mIcon;
	private TextView mLabel;
	private TextView mPkgNameTx;
	private TextView mVirusNameTx;
	private String pkgName;
	private View mMoreBtn;
	private static final int REQUEST_CODE_UNINSTALL = 100;
	private PopupWindow mPopupWindow;
	private MyAlertDialog mDialog;
	private ApkInfo mInfo;
	
	private int mWhereFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_install_notify_layout);
		initData();
		initView();
	}

	/**
	 * finish() only schedules closing, so initView still runs after an empty or uninstalled
	 * package.
	 */
	private void initData() {
		Intent intent = getIntent();
		pkgName = intent.getStringExtra(EXTRA_PKGNAME_FLAGS);
		mWhereFrom = intent.getIntExtra(EXTRA_WHERE_FROM, FROM_INSTALL_MONITOR);
		if (TextUtils.isEmpty(pkgName)) {
			finishSelf();
		} else {
			// mInfo is null when the cache has no entry; the virus-name field then shows the
			// package name.
			mInfo = CacheManager.getIns(getApplicationContext()).getApkInfo(pkgName);
			try {
				getPackageManager().getPackageInfo(pkgName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				finish();
			}
		}
	}

	private void initView() {
		mIcon = (ImageView) findViewById(R.id.install_virus_icon);
		mLabel = (TextView) findViewById(R.id.install_virus_label);
		mPkgNameTx = (TextView) findViewById(R.id.install_activity_virus_pkgName);
		mVirusNameTx = (TextView) findViewById(R.id.install_activity_virus_virusname);
		mMoreBtn = findViewById(R.id.install_more_btn);
		mMoreBtn.setOnClickListener(this);
		mPkgNameTx.setText(pkgName);
		if (mInfo != null) {
			mVirusNameTx.setText(mInfo.getVirusName());
		}else{
			mVirusNameTx.setText(pkgName);
		}
		findViewById(R.id.install_notrify_left_btn).setOnClickListener(this);
		findViewById(R.id.install_notrify_right_btn).setOnClickListener(this);
		PackageManager pm = getPackageManager();
		// If the package can't be found, the label and icon keep their layout defaults.
		try {
			ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
			String label = pm.getApplicationLabel(info).toString();
			mLabel.setText(label);
			Drawable icon = pm.getApplicationIcon(info);
			mIcon.setImageDrawable(icon);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Opened from the scan result list, the screen gets the detail title and the title icon is
		// hidden.
		if(mWhereFrom == FROM_SCANRESULT_LIST){
			((TextView)findViewById(R.id.install_notify_title)).setText(R.string.install_notify_virus_detail);
			findViewById(R.id.isntall_notify_title_icon).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Receives both the screen's buttons and the popup item, since the popup registers this
	 * activity too.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.install_notrify_left_btn:
			uninstall();
			break;
		case R.id.install_notrify_right_btn:
			finishSelf();
			break;
		case R.id.instasll_notify_popup:
			dismiss();
			showTipsDialog();
			break;
		case R.id.install_more_btn:
			// The more button toggles: the first press shows the popup and the next press closes
			// it.
			if (mPopupWindow == null) {
				initPopMenu();
			} else {
				dismiss();
			}
			break;
		}
	}

	/**
	 * ACTION_DELETE with a package: URI opens the system uninstall confirmation; the result code
	 * is ignored, and onActivityResult checks whether the package still exists.
	 */
	private void uninstall() {
		Intent deleteIntent = new Intent(Intent.ACTION_DELETE);
		deleteIntent.setData(Uri.parse("package:" + pkgName));
		startActivityForResult(deleteIntent, REQUEST_CODE_UNINSTALL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(REQUEST_CODE_UNINSTALL == requestCode){
			if(!isFinishing()){
					try {
						getPackageManager().getPackageInfo(pkgName, 0);
					} catch (PackageManager.NameNotFoundException e) {
						finish();
					}
			}
		}
	}
	

	private synchronized void initPopMenu() {
		if (mPopupWindow == null) {
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.cy_popup_window, null);
			// The popup is shown at a fixed width from a dimen, shifted left of the more button by
			// another dimen. Outside touches are enabled after it is shown, and update() applies
			// that change.
			mPopupWindow = new PopupWindow(view, (int)getResources().getDimension(R.dimen.install_notiry_popup_width),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			view.findViewById(R.id.instasll_notify_popup).setOnClickListener(this);
			mPopupWindow.showAsDropDown(mMoreBtn,-(int)getResources().getDimension(R.dimen.install_notiry_popup_xoff),0);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.update();
		}
	}

	/**
	 * Clearing the field lets the next press of more build a new popup.
	 */
	private void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	/**
	 * Skipped while the activity is finishing. The dialog can't be cancelled, so only its two
	 * buttons close it.
	 */
	private void showTipsDialog() {
		if (!isFinishing()) {
			MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
			View contentView = getLayoutInflater().inflate(
					R.layout.delete_recover_dialog, null);
			((TextView) contentView
					.findViewById(R.id.custom_dialog_message))
					.setText(R.string.install_notify_add_ingnore_ensure_msg);
			builder.setView(contentView);
			builder.setPositiveButton(
					R.string.virus_scan_activity_stop_positive,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Ignoring the package also closes this screen; the negative button
							// closes only the dialog.
							IgoreListManager.getIns(getApplicationContext())
									.addToIgnoreList(mInfo);
							dismissDialog();
							finishSelf();
						}
					});
			builder.setNegativeButton(
					R.string.virus_scan_activity_stop_negative,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog();
						}
					});
			builder.setCancelable(false);
			mDialog = builder.create();
			mDialog.show();
		}
	}

	private void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	private void finishSelf() {
		finish();
	}
}
