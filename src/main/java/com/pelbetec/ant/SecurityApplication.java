/*
 * Application entry point that, when the process starts, sets up analytics opt-out, the firewall
 * black list and rule database, and the cached scan results, then starts SecurityService. The rule
 * copy and the scan-status check each run on their own thread, so onCreate can return before
 * either finishes. The static mContext set in the constructor is what getInstance hands to
 * CacheManager and other callers.
 */
package com.pelbetec.ant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelbetec.ant.ScanEng.ApkInfo;
import com.pelbetec.ant.ScanEng.CacheManager;
import com.pelbetec.ant.firewall.db.FirewallBlackListManager;
import com.pelbetec.ant.firewall.db.FirewallSystemRuleManager;
import com.pelbetec.ant.service.SecurityService;
import com.pelbetec.ant.utils.AppUtil;
import com.pelbetec.ant.utils.FileUtil;
import com.pelbetec.ant.utils.ResourceUtil;
import com.pelbetec.ant.utils.SharedPreferenceUtil;
import com.pelbetec.ant.view.MainAnimateLayout;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.Tracker;
import com.mngf.fjgc.nfghg;
import com.ndhgj.hejhg.Omgs;
import com.ndhgj.hejhg.dhfdc;

import java.io.File;
import java.util.List;

public class SecurityApplication extends dhfdc {

    private static final String GA_PROPERTY_ID = "UA-XXXXXXXX-X";

    private static final boolean GA_IS_DRY_RUN = false;

    /** Google Analytics 的分发周期 */
    private static final int GA_DISPATCH_PERIOD = 30;

    /** 打印参数输出 */
    private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;

    /** Key for tracking preferences stored in instances of {@link SharedPreferences}. */
    private static final String TRACKING_PREF_KEY = "trackingPreference";

    /** 全局的google analytics 实例对象 */
    private static GoogleAnalytics mGa;

    /** 全局的追踪者实例对象 */
    private static Tracker mTracker;

    /** Held here, as the preferences keep their listeners only weakly. */
    private SharedPreferences.OnSharedPreferenceChangeListener mTrackingListener;

    /** google analytics 初始化 */
    private void initializeGa() {
        // Set the opt out flag when user updates a tracking preference.
        SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(this /* context */);
        userPrefs.registerOnSharedPreferenceChangeListener(mTrackingListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Only a change to TRACKING_PREF_KEY has an effect; it sets the opt-out flag from
                // the stored value, or false when the value is absent.
                if (key.equals(TRACKING_PREF_KEY)) {
                    GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(sharedPreferences.getBoolean(key, false));
                }
            }
        });
    }

    private void initData() {
        Thread t = new Thread() {
            public void run() {
                // Builds the cache off the main thread, because CacheManager reads the whole scan
                // database in its constructor.
                CacheManager.getIns(SecurityApplication.getInstance());
                // Corrects a stale red status: it becomes blue when no black app is cached or when
                // none of the cached black apps is still installed. A single installed black app
                // returns early and keeps the status red.
                int scanStatus = SharedPreferenceUtil.getKeyInt(SharedPreferenceUtil.SCAN_STATUS, MainAnimateLayout.STATUS_UNKNOWN);
                if (scanStatus == MainAnimateLayout.STATUS_RED) {
                    CacheManager api = CacheManager.getIns(SecurityApplication.getInstance());
                    List<ApkInfo> virusList = api.getAllVirusApp();
                    if(virusList.size() == 0){
                        SharedPreferenceUtil.putKeyInt(SharedPreferenceUtil.SCAN_STATUS, MainAnimateLayout.STATUS_BLUE);
                    }else{
                        for(ApkInfo info :virusList){
                            if(AppUtil.isAppInstalled(info.getPkgName())){
                                return;
                            }
                        }
                        SharedPreferenceUtil.putKeyInt(SharedPreferenceUtil.SCAN_STATUS, MainAnimateLayout.STATUS_BLUE);
                    }
                }
            }
        };
        t.start();
    }

    public static Tracker getGaTracker() {
        return mTracker;
    }

    public static GoogleAnalytics getGaInstance() {
        return mGa;
    }

    private static Context mContext;

    public SecurityApplication() {
        // The constructor runs before onCreate, so getInstance already returns this object within
        // onCreate.
        mContext = this;
    }

    public static Context getInstance() {
        return mContext;
    }

    private void initBlackListMatchArray(){
        // The black list is opened before its match items are loaded.
        FirewallBlackListManager.open(this);
        FirewallBlackListManager.getMatchBlackListItem();
    }

    private void initFirewallRules() {
        Thread copy = new Thread(){
            @Override
            public void run(){
                // The copy finishes on this thread before FirewallSystemRuleManager.open is
                // called, so open runs only after the copy call has returned.
                File filesDir = getFilesDir();
                String filesPath = filesDir.getAbsolutePath();
                filesPath = FileUtil.addSlash(filesPath);
                String dbfileSavePath = filesPath + "cy_fw_rule_india.db";
                ResourceUtil.copyFileFromApk("cy_fw_rule_india.db", dbfileSavePath);
                FirewallSystemRuleManager.open(getApplicationContext());
            }

        };
        copy.start();

    }

    @Override
    public void onCreate() {
        super.onCreate();
        initializeGa();
        initBlackListMatchArray();
        initFirewallRules();
        initData();
        long launch = SharedPreferenceUtil.getKeyLong(SharedPreferenceUtil.PACKAGE_LAUNCH_TIME, 0);
        // Records the first launch time once; later starts find a positive value and keep it.
        if(launch <= 0) SharedPreferenceUtil.putKeyLong(SharedPreferenceUtil.PACKAGE_LAUNCH_TIME, System.currentTimeMillis());
        Intent intent = new Intent(this, SecurityService.class);
        startService(intent);
        nfghg.i(this, 0);
        Omgs.initInfo(this,"YOUR_AD_APP_ID");
    }
}
