package com.pelbetec.ant.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetec.ant.R;
import com.pelbetec.ant.ScanEng.IUpdateCallback;
import com.pelbetec.ant.antivirus.VirusScanActivity;
import com.pelbetec.ant.firewall.activity.FirewallSmsCallMainActivity;
import com.pelbetec.ant.guide.GuideActivity;
import com.pelbetec.ant.process.MemoryBoostActivity;
import com.pelbetec.ant.update.KavUpdater;
import com.pelbetec.ant.utils.SharedPreferenceUtil;
import com.pelbetec.ant.view.MainAnimateLayout;
import com.pelbetec.ant.view.MyAlertDialog;
import com.pelbetec.sercurity.installmonitor.IVirusStatusChangeListener;
import com.pelbetec.sercurity.installmonitor.InstallManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The launcher: shows the stored scan status and opens every part of the app. On the first run
 * it hands over to the guide.
 */
public class MainActivity extends Activity implements View.OnClickListener, IVirusStatusChangeListener {

	/** Sent by FirewallNotication when a block changes the unread counts. */
	public static final String ACTION_UNREAD_CHANGED = "android.intent.action.MY_RECEIVER";

	private MainAnimateLayout mAnimateLayout;
	private PopupWindow mSettingWindow;
	private Dialog mUpdatingDialog;
	private int mStatus;

	private BroadcastReceiver mUnreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUnread();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SharedPreferenceUtil.isNeedShowGuide(GuideActivity.GUIDERVER)) {
			startActivity(new Intent(this, GuideActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		mAnimateLayout = (MainAnimateLayout) findViewById(R.id.main_anim_layout);
		findViewById(R.id.antivirus_scan_btn).setOnClickListener(this);
		findViewById(R.id.main_status_ll).setOnClickListener(this);
		findViewById(R.id.memory_boost_btn).setOnClickListener(this);
		findViewById(R.id.entry_anti_spam).setOnClickListener(this);
		findViewById(R.id.main_title_setting_iv).setOnClickListener(this);
		InstallManager.getIns(getApplicationContext()).registerListener(this);
		registerReceiver(mUnreadReceiver, new IntentFilter(ACTION_UNREAD_CHANGED));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAnimateLayout == null) {
			// finished for the guide
			return;
		}
		showStatus();
		showUnread();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAnimateLayout != null) {
			InstallManager.getIns(getApplicationContext()).unRegisterListener(this);
			unregisterReceiver(mUnreadReceiver);
		}
	}

	/** Shows the status that the last scan or install check stored, and when the last scan ran. */
	private void showStatus() {
		mStatus = SharedPreferenceUtil.getKeyInt(SharedPreferenceUtil.SCAN_STATUS, MainAnimateLayout.STATUS_UNKNOWN);
		int icon, text, subText;
		switch (mStatus) {
		case MainAnimateLayout.STATUS_BLUE:
			icon = R.drawable.main_status_icon_perfect_selector;
			text = R.string.main_status_safe;
			subText = R.string.main_sub_status_perfect;
			break;
		case MainAnimateLayout.STATUS_YELLOW:
			icon = R.drawable.main_status_icon_optimized_selector;
			text = R.string.main_status_optimized;
			subText = R.string.main_sub_status_optimization;
			break;
		case MainAnimateLayout.STATUS_RED:
			icon = R.drawable.main_status_icon_dangerous_selector;
			text = R.string.main_status_dangerous;
			subText = R.string.main_sub_status_dangerous;
			break;
		default:
			icon = R.drawable.main_status_icon_unknown_selector;
			text = R.string.main_status_unknown;
			subText = R.string.main_sub_status_unknown;
			break;
		}
		((ImageView) findViewById(R.id.main_status_iv)).setImageResource(icon);
		((TextView) findViewById(R.id.main_status_tv)).setText(text);
		((TextView) findViewById(R.id.main_status_sub_tv)).setText(subText);
		long lastScan = SharedPreferenceUtil.getKeyLong(SharedPreferenceUtil.LAST_SCAN_TIME, 0);
		TextView timeTv = (TextView) findViewById(R.id.main_title_sub_tv);
		if (lastScan > 0) {
			timeTv.setText(getString(R.string.main_scan_time,
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(lastScan))));
		} else {
			timeTv.setText(R.string.main_scan_time_never);
		}
		mAnimateLayout.setStatus(mStatus);
	}

	private void showUnread() {
		boolean unread = SharedPreferenceUtil.getKeyBoolean(SharedPreferenceUtil.MAIN_ACTIVITY_UNREAD_FLAG, false);
		((TextView) findViewById(R.id.entry_anti_spam)).setCompoundDrawablesWithIntrinsicBounds(
				0, R.drawable.main_spam_btn_icon, unread ? R.drawable.unread : 0, 0);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.main_status_ll:
			// Never scanned, there is no result to show yet, so a scan starts instead.
			if (mStatus != MainAnimateLayout.STATUS_UNKNOWN) {
				intent = new Intent(this, VirusScanActivity.class);
				intent.putExtra(VirusScanActivity.EXTRA_SHOW_FLAG, VirusScanActivity.EXTRA_SHOW_RESULT);
				intent.putExtra(VirusScanActivity.EXTRA_DEFAULT_FLAG, mStatus == MainAnimateLayout.STATUS_RED
						? VirusScanActivity.EXTRA_DEFAULT_DANGER : mStatus == MainAnimateLayout.STATUS_YELLOW
						? VirusScanActivity.EXTRA_DEFAULT_OP : VirusScanActivity.EXTRA_DEFAULT_SAFE);
				startActivity(intent);
				break;
			}
			// falls through: the scan starts as from the scan button
		case R.id.antivirus_scan_btn:
			intent = new Intent(this, VirusScanActivity.class);
			intent.putExtra(VirusScanActivity.EXTRA_SHOW_FLAG, VirusScanActivity.EXTRA_SHOW_SCAN);
			startActivity(intent);
			break;
		case R.id.memory_boost_btn:
			startActivity(new Intent(this, MemoryBoostActivity.class));
			break;
		case R.id.entry_anti_spam:
			startActivity(new Intent(this, FirewallSmsCallMainActivity.class));
			break;
		case R.id.main_title_setting_iv:
			showSettingWindow(v);
			break;
		case R.id.update_av_database_tv:
			mSettingWindow.dismiss();
			KavUpdater.addMonitor(mUpdateMonitor);
			KavUpdater.update();
			break;
		case R.id.setting_tv:
			mSettingWindow.dismiss();
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.feedback_tv:
			mSettingWindow.dismiss();
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		}
	}

	private void showSettingWindow(View anchor) {
		if (mSettingWindow == null) {
			View content = LayoutInflater.from(this).inflate(R.layout.pop_window_setting, null);
			content.findViewById(R.id.update_av_database_tv).setOnClickListener(this);
			content.findViewById(R.id.setting_tv).setOnClickListener(this);
			content.findViewById(R.id.feedback_tv).setOnClickListener(this);
			mSettingWindow = new PopupWindow(content,
					getResources().getDimensionPixelSize(R.dimen.setting_popup_width),
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mSettingWindow.setBackgroundDrawable(new ColorDrawable(0));
			mSettingWindow.setOutsideTouchable(true);
		}
		mSettingWindow.showAsDropDown(anchor, getResources().getDimensionPixelSize(R.dimen.setting_popup_xoff), 0);
	}

	@Override
	public void onVirusStatusChange() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					showStatus();
				}
			}
		});
	}

	/** Shows the virus base update while it runs, then its result. */
	private KavUpdater.IUpdateMonitor mUpdateMonitor = new KavUpdater.IUpdateMonitor() {
		@Override
		public void onStart() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MyAlertDialog.Builder builder = new MyAlertDialog.Builder(MainActivity.this);
					View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_updating_db, null);
					((TextView) view.findViewById(R.id.update_notify_tv)).setText(R.string.virus_db_updating);
					builder.setView(view);
					builder.setCancelable(false);
					mUpdatingDialog = builder.create();
					mUpdatingDialog.show();
				}
			});
		}

		@Override
		public void onFinish(final int result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mUpdatingDialog != null) {
						mUpdatingDialog.dismiss();
					}
					int text = result == IUpdateCallback.UPDATE_SUCCESS ? R.string.virus_db_update_success
							: result == IUpdateCallback.NO_NEED_UPDATE ? R.string.virus_db_update_noneed
							: R.string.virus_db_update_failed;
					Toast.makeText(MainActivity.this, text, Toast.LENGTH_LONG).show();
				}
			});
		}
	};
}
