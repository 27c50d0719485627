/*
 * Checks the update server for a newer app version and shows the dialogs that lead to downloading
 * and installing it. check builds a POST parameter map describing the device and app and sends it
 * synchronously. It parses any reply into a CheckResult and hands it, or null, to the single
 * registered monitor. showUpdateDlg starts PkgDownloader on a new thread when accepted, and
 * showInstallDlg installs an already downloaded apk on a new thread. When opened automatically,
 * both dialogs can record the installed version as ignored.
 */
package com.pelbetec.ant.update;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelbetec.ant.R;
import com.pelbetec.ant.SecurityApplication;
import com.pelbetec.ant.http.MoboHttpClient;
import com.pelbetec.ant.rootkit.SuKit;
import com.pelbetec.ant.utils.AppUtil;
import com.pelbetec.ant.utils.ManifestUtil;
import com.pelbetec.ant.utils.NotifyUtil;
import com.pelbetec.ant.utils.SharedPreferenceUtil;
import com.pelbetec.ant.utils.TelePhoneState;
import com.pelbetec.ant.view.MyAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class PkgUpdater {
	/**
	 * Created on the first getInstance call; the check-then-assign there has no locking, so
	 * concurrent first calls could build two instances.
	 */
	private static PkgUpdater mInstance;
	
	public static final int RET_CODE_NEW_VERSION = 100;
	public static final int RET_CODE_NO_VERSION = 103;
	
	/**
	 * Only one monitor is held; setMonitor replaces the previous one, and null means no callbacks.
	 */
	private IUpdateMonitor mMonitor;
	
	private final int mAppId;
	/**
	 * Cleared and refilled by initParams at the start of every check, so a value from an earlier
	 * check never carries over.
	 */
	private Map<String, String> mParamsMap = new HashMap<String, String>();
	
	public PkgUpdater(){
		mAppId = 15;
	}
	
	public interface IUpdateMonitor{
		void onCheckStart();
		void onCheckFinish(CheckResult result);
	}
	
	public static PkgUpdater getInstance(){
		if(mInstance==null){
			mInstance = new PkgUpdater();
		}
		return mInstance;
	}
	
	public void setMonitor(IUpdateMonitor monitor){
		mMonitor = monitor;
	}
	
	private void initParams(){
		Context context = SecurityApplication.getInstance();
		mParamsMap.clear();
		mParamsMap.put("phone_app_id", String.valueOf(mAppId));
		mParamsMap.put("channel_id", String.valueOf(ManifestUtil.getChannelID(context)));
		String androidId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		mParamsMap.put("udid", androidId);
		// A random UUID is made once and stored, so later checks send the same value.
		String uuid = SharedPreferenceUtil.getUuid();
		if(TextUtils.isEmpty(uuid)){
			uuid = UUID.randomUUID().toString();
			SharedPreferenceUtil.setUuid(uuid);
		}
		mParamsMap.put("uuid", uuid);
		mParamsMap.put("mac_addr", TelePhoneState.getMacAddress(context));
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		mParamsMap.put("pixel_scale", String.valueOf(metrics.density));
		mParamsMap.put("scree_size", String.valueOf(metrics.widthPixels) + "*"
				+ String.valueOf(metrics.heightPixels));
		String brand = android.os.Build.BRAND;
		String model = android.os.Build.MODEL;
		mParamsMap.put("detail_type", String.valueOf(brand) + ":"
				+ String.valueOf(model));
		mParamsMap.put("os_version",
				android.os.Build.VERSION.RELEASE);
		mParamsMap.put("plat", "1");
		mParamsMap.put("name", "mobosecurity");
		mParamsMap.put("versionCode", String.valueOf(ManifestUtil.getVersionCode(context)));
		mParamsMap.put("versionName", ManifestUtil.getVersionName(context));
		// is_root is "1" when SuKit found su in a system bin directory at startup.
		if (SuKit.getInstance().isMobileRoot()) {
			mParamsMap.put("is_root", "1");
		} else {
			mParamsMap.put("is_root", "0");
		}
		mParamsMap.put("communicate_type", SharedPreferenceUtil.getCommunicateType());
	}
	
	/**
	 * 检查是否有新版本，有的话则返回新版本数据，并将最新的通信状态包含至返回数据里 
	 */
	public void check(){
		CheckResult ret=null;
		initParams();
		String result=null;
		try { 
			if(mMonitor!=null){
				// Both monitor callbacks run on the thread that calls check, which also blocks on
				// the HTTP post in between.
				mMonitor.onCheckStart();
			}
			String url =  "http://server.example/android/clientUpdate.htm";
			result = MoboHttpClient.getInstance().executePostHttp(url, mParamsMap);
			// An empty or null reply skips parsing, so ret stays null without any exception.
			if(!TextUtils.isEmpty(result)){
				JSONObject obj = new JSONObject(result);
				ret = new CheckResult(obj);
			}
			// communicate_type is reset to "0" only after a reply parses; on network or JSON
			// errors the stored value stays as it was.
			if(ret!=null){
				SharedPreferenceUtil.setCommunicateType("0");
			}
			//更新mParamsMap中最新的通信状态
			mParamsMap.put("communicate_type", SharedPreferenceUtil.getCommunicateType());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A failed check ends too, with no result, so the monitor can say that it failed.
		if(mMonitor!=null){
			mMonitor.onCheckFinish(ret);
		}
	}
	
	
	/**
	 * isAuto picks the custom layout with an ignore-version checkbox; otherwise a plain message is
	 * shown and cancel just closes the dialog.
	 */
	public void showUpdateDlg(final Context activityContext, final PkgDownloader.IDownloadListener listener,final CheckResult checkResult,final String apkPath,final boolean isAuto){
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activityContext);
		builder.setTitle(R.string.checked_new_version_title);
		// The message is the version tip, a blank line, the update log, then the size line.
		String msg = activityContext.getString(R.string.checked_new_version_tip,checkResult.getVersionName())
						+"\n\n"+ checkResult.getLog() +"\r\n"+activityContext.getString(R.string.update_size, checkResult.getSize());
		View messageView = null;
		if(isAuto){
			messageView = LayoutInflater.from(activityContext).inflate(R.layout.update_dialog_layout, null);
			TextView tv = (TextView)messageView.findViewById(R.id.update_message);
			tv.setText(msg);
			builder.setView(messageView);
		}else{
			builder.setMessage(msg);
		}
		
		builder.setPositiveButton(activityContext.getString(R.string.update),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						// onDownStart is called on the UI thread before the worker starts; later
						// listener calls come from the worker thread inside download.
						listener.onDownStart();
						new Thread() {
							public void run() {
								NotifyUtil.sendDownNotifi(activityContext,0);
								PkgDownloader.download(checkResult,listener);
							};
						}.start();
					}

				});
		// A final copy so the cancel handler can reach the checkbox; it is null when isAuto is
		// false, which is why the lookup is guarded by isAuto.
		final View boundView = messageView;
		builder.setNegativeButton(
				activityContext.getString(R.string.cancel_update),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(isAuto){					
							//写入配置表,忽略该版本
							CheckBox cb = (CheckBox)boundView.findViewById(R.id.update_checkbox);
							if(cb.isChecked()){
								ArrayList<String> versionList = SharedPreferenceUtil.getIgnoreVersions();
								// The stored entry is the installed app's manifest version code,
								// not the version from checkResult.
								versionList.add(ManifestUtil.getVersionCode(activityContext)+"");
								SharedPreferenceUtil.putIgnoreVersions(activityContext, versionList);
							}
						}
					}
				});

		builder.create().show();
	}

	
	
	
	
	/**
	 * Same dialog as showUpdateDlg, but the positive button installs apkPath directly, so apkPath
	 * must name a finished download such as the path given to onDownFinish.
	 */
	public void showInstallDlg(final Context activityContext,final CheckResult checkResult,final String apkPath,final boolean isAuto){
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activityContext);
		builder.setTitle(R.string.checked_new_version_title);
		String msg = activityContext.getString(R.string.new_version_install_tip,checkResult.getVersionName())
					+"\n\n"+checkResult.getLog() +"\r\n"+activityContext.getString(R.string.update_size, checkResult.getSize());
		View messageView = null;
		if(isAuto){
			messageView = LayoutInflater.from(activityContext).inflate(R.layout.update_dialog_layout, null);
			TextView tv = (TextView)messageView.findViewById(R.id.update_message);
			tv.setText(msg);
			builder.setView(messageView);
		}else{
			builder.setMessage(msg);
		}
		builder.setPositiveButton(activityContext.getString(R.string.install),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new Thread() {
							public void run() {
								// The install runs on a fresh thread rather than inside the
								// dialog's click callback.
								AppUtil.installPkg(apkPath);
							};
						}.start();
					}
				});
		final View boundView = messageView;
		builder.setNegativeButton(
				activityContext.getString(R.string.cancel_update),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(isAuto){					
							//写入配置表,忽略该版本
							CheckBox cb = (CheckBox)boundView.findViewById(R.id.update_checkbox);
							if(cb.isChecked()){
								ArrayList<String> versionList = SharedPreferenceUtil.getIgnoreVersions();
								versionList.add(ManifestUtil.getVersionCode(activityContext)+"");
								SharedPreferenceUtil.putIgnoreVersions(activityContext, versionList);
							}
						}
					}
				});

		builder.create().show();
	}
	
	
}
