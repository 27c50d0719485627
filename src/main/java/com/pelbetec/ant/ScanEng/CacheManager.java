/*
 * Keeps an in-memory map from package name to ApkInfo, which is loaded from the scan database when
 * the single shared instance is built. Lookups and the black and ignore queries are answered from
 * that map. Every map access holds the static LOCK. removeApkInfo also deletes the database row,
 * while setApkInfo changes only the map.
 */
package com.pelbetec.ant.ScanEng;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheManager {

    public static final Object LOCK = new Object();
    private Map<String, ApkInfo> mApkInfoMap;
    private static CacheManager sCacheManager = null;
    private ScanengDatabase mScanDb;
    private Context mContext;
    private PackageManager mPackageManager;

    /**
     * Lazily creates the one instance; the first caller's context is kept, and contexts passed on
     * later calls are ignored.
     */
    public synchronized static CacheManager getIns(Context ctx) {
        if (sCacheManager == null)
            sCacheManager = new CacheManager(ctx);
        return sCacheManager;
    }

    CacheManager(Context ctx) {
        mApkInfoMap = new HashMap<String, ApkInfo>();
        mContext = ctx;
        mPackageManager = mContext.getPackageManager();
        init();
        initData();
    }

    private void init() {
        mScanDb = ScanengDatabase.getIns(mContext);
    }

    /**
     * Runs inside the constructor, so the first getIns call blocks on a full database read; rows
     * sharing a package name overwrite each other, and the last one read wins.
     */
    private void initData() {
        List<ApkInfo> infoList = mScanDb.getAllApkInfo();
        synchronized (LOCK) {
            for (ApkInfo info : infoList) {
                mApkInfoMap.put(info.getPkgName(), info);
            }
        }
    }

    public ApkInfo getApkInfo(String pkgName) {

        if (mApkInfoMap == null)
            return null;

        synchronized (LOCK) {
            return mApkInfoMap.get(pkgName);
        }

    }

    public void setApkInfo(ApkInfo info) {
        if (info == null)
            return;
        synchronized (LOCK) {
            mApkInfoMap.put(info.pkgName, info);
        }
    }

    public void removeApkInfo(String pkgName) {
        if (TextUtils.isEmpty(pkgName))
            return;
        synchronized (LOCK) {
            mApkInfoMap.remove(pkgName);
        }
        // The row is deleted after the lock is released, so a reader can briefly see the map entry
        // gone while the database row still exists.
        mScanDb.deleteByPkgName(pkgName);
    }

    public List<ApkInfo> getAllVirusApp() {
        List<ApkInfo> rtnList = new ArrayList<ApkInfo>();
        synchronized (LOCK) {
            Collection<ApkInfo> collections = mApkInfoMap.values();
            for (ApkInfo apkInfo : collections) {
                if (apkInfo.isBlack()) {
                    rtnList.add(apkInfo);
                }
            }
        }
        return rtnList;
    }

    /**
     * Collects entries whose ignore bit is set, whatever their verdict.
     */
    public List<ApkInfo> getIngoreApps() {
        List<ApkInfo> list = new ArrayList<ApkInfo>();
        synchronized (LOCK) {
            Collection<ApkInfo> collection = mApkInfoMap.values();
            for (ApkInfo apkInfo : collection) {
                if (apkInfo.isIgnore()) {
                    list.add(apkInfo);
                }
            }
        }
        return list;
    }

    /**
     * Counts through getAllVirusApp, so ignored apps are left out.
     */
    public int getBlackCount() {
        int count = 0;
        List<ApkInfo> list = getAllVirusApp();
        if (list != null)
            count = list.size();
        return count;
    }

}
