/*
 * Runs a package scan on a background thread and reports progress through callbacks. startScan
 * launches a ScanThread. The thread loads the cache, initialises the scan SDK once and lists
 * packages from the IScanContent source if one is set, or else all installed packages. It then
 * walks the list, skipping WHITE_LIST entries, and rescans a package only if its file changed or
 * its stored signature version is older than the engine's. Rescanned results are queued to
 * ScanengDatabase and cached. pauseScan, resumeScan and stopScan only write mScanState, which the
 * loop polls before each package, and updateVirusDb runs a signature update on its own thread
 * after the same one-time SDK init.
 */
package com.pelbetec.ant.ScanEng;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScanEngImpl implements IScanEng {

    /**
     * Milliseconds between checks of mScanState while the scan is paused.
     */
    private static final int PAUSE_TIME = 500;

    private Context mContext;

    private IScanApi mScanApi;

    /**
     * startScan can replace this while a scan runs, and the scan thread reports to whichever
     * callback is set at the time of each report.
     */
    private IScanCallback mCallback;

    private IUpdateCallback mUpdateCallback;

    // 扫描状态: 0 空闲, 1 扫描中, 2 暂停, 3 停止, 4 完成
    private volatile int mScanState = 0;

    private CacheManager mCacheManager;

    private ScanengDatabase mScanDatabase;

    private IScanContent mScanContent;

    /**
     * totalCount is the size of the whole list, including whitelisted packages, and it is the
     * denominator of the progress fraction.
     */
    private int totalCount = 0;

    private int currentCount = 0;

    /**
     * Set before the SDK init result is known, so initSdk calls the SDK's init at most once, even
     * when that init fails.
     */
    private boolean bInit = false;

    /**
     * The number of following packages kept resolved in the look-ahead list that is passed to each
     * per-package callback.
     */
    private int preScanCount = 0;

    public ScanEngImpl(Context context) {
        mContext = context;
        mScanApi = new KasperskyApi();
        mScanDatabase = ScanengDatabase.getIns(context);
    }

    /**
     * A new thread starts from state 0, or 4 once a scan has ended. Any other call just replaces
     * the callback and look-ahead count.
     */
    public synchronized void startScan(IScanCallback callback, int preCount) {
        preScanCount = preCount;
        mCallback = callback;
        if (mScanState == 0 || mScanState == 4) {
            mScanState = 1;
            startScanThread();
        }
    }

    public void pauseScan() {
        // Takes effect at the loop's next check, so the package already being scanned finishes
        // first.
        mScanState = 2;
    }

    public void stopScan() {
        // The loop breaks at its next check. The thread then still sets state 4 and calls
        // onScanFinish, so a stopped scan ends the same way as a completed one.
        mScanState = 3;
    }

    public void startScanThread() {
        new ScanThread().start();
    }

    public void resumeScan() {
        // The pause loop in ScanThread exits once it reads state 1.
        mScanState = 1;
    }

    class ScanThread extends Thread {
        @Override
        public void run() {
            // The cache must be set before the loop, which calls mCacheManager for every package.
            // The SDK must be ready before scanApk is called.
            initCache();
            initSdk();
            PackageManager pm = mContext.getPackageManager();
            List<PackageInfo> appList;
            if (mScanContent != null) {
                appList = mScanContent.getScanContent(mContext);
            } else {
                appList = pm.getInstalledPackages(0);
            }

            // An empty or null list ends in state 4, so a later startScan can run again. Only
            // onError is reported, with no onStart or onScanFinish.
            if (appList == null || appList.size() == 0) {
                mScanState = 4;
                if (mCallback != null) {
                    mCallback.onError();
                }
                return;
            }

            if (mCallback != null) {
                mCallback.onStart();
            }
            totalCount = appList.size();
            int size = appList.size();
            int listIndex = 0;
            List<ApkInfo> preList = new ArrayList<>();
            boolean bFirst = true;
            for (PackageInfo info : appList) {
                // The pause loop polls instead of waiting on a lock, and it ignores interrupts, so
                // only resumeScan or stopScan ends the pause.
                while (mScanState == 2) {
                    try {
                        Thread.sleep(PAUSE_TIME);
                    } catch (InterruptedException e) {
                    }
                }

                // Checked after the pause loop, so stopping during a pause also leaves the scan.
                if (mScanState == 3) {
                    break;
                }

                boolean bWhiteApp = false;
                // Whitelisted packages still advance listIndex, which keeps the look-ahead index
                // aligned. They do not advance currentCount and get no callbacks, so with any
                // whitelisted package the reported fraction ends below 1.
                for (String whitePkgName : WHITE_LIST) {
                    if (info.packageName.equals(whitePkgName)) {
                        bWhiteApp = true;
                    }
                }

                if (bWhiteApp) {
                    listIndex++;
                    continue;
                }

                // A cached entry carries lastTime and kvalVer from an earlier scan, which
                // isNeedReScan compares with the file and the engine.
                ApkInfo apkInfo = mCacheManager.getApkInfo(info.packageName);
                if (apkInfo == null) {
                    apkInfo = pkgInfoToApkInfo(info, pm);
                }

                // The first scanned package fills the look-ahead list with up to preScanCount
                // following packages. For example, with preScanCount 3, indexes 1 to 3 are loaded,
                // or fewer if the list ends sooner.
                if (bFirst) {
                    bFirst = false;
                    // Look-ahead entries are always built fresh from PackageManager, without a
                    // cache lookup.
                    for (int i = 0; i < preScanCount; i++) {
                        int preIndex = listIndex + 1 + i;
                        if (preIndex >= size) {
                            break;
                        }
                        PackageInfo prePkgInfo = appList.get(preIndex);
                        ApkInfo preInfo = pkgInfoToApkInfo(prePkgInfo, pm);
                        preList.add(preInfo);
                    }
                } else if (preScanCount > 0) {
                    // Each later package drops the oldest entry and appends index listIndex +
                    // preScanCount. Past the end, an entry with bEmpty set is appended, so the
                    // list length stays constant. For example, with 10 packages, preScanCount 3
                    // and listIndex 8, index 11 does not exist and padding is added.
                    preList.remove(0);
                    int preIndex = listIndex + preScanCount;
                    if (preIndex < size) {
                        ApkInfo preInfo = pkgInfoToApkInfo(appList.get(preIndex), pm);
                        preList.add(preInfo);
                    } else {
                        ApkInfo preInfo = new ApkInfo();
                        preInfo.bEmpty = true;
                        preList.add(preInfo);
                    }
                }

                // Example: with 10 packages and none whitelisted, the fourth package scanned
                // reports 4 / 10 = 0.4.
                currentCount++;
                if (mCallback != null) {
                    mCallback.onScanOneStart(apkInfo, preList,
                            (float) currentCount / (float) totalCount);
                }

                // The same ApkInfo object is scanned, queued for the database writer thread and
                // stored in the cache, so the writer reads its fields when the queued message is
                // handled.
                if (isNeedReScan(apkInfo)) {
                    mScanApi.scanApk(apkInfo);
                    mScanDatabase.insert(apkInfo);
                    mCacheManager.setApkInfo(apkInfo);
                } else {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                    }
                }

                if (mCallback != null) {
                    mCallback.onScanOneFinish(apkInfo, preList);
                }
                listIndex++;
            }

            // Reached both after the last package and after a stop, so startScan accepts a new run
            // either way.
            mScanState = 4;
            if (mCallback != null) {
                mCallback.onScanFinish();
            }
        }
    }

    /**
     * Returns true when the file's modification time is newer than info.lastTime, and records the
     * new time in info.lastTime so the stored row keeps it. Otherwise it returns true only when
     * the engine's signature version is above info.kvalVer. Example: with matching times, kvalVer
     * 5 and engine version 6, the package is rescanned, and with engine version 5 it is skipped. A
     * missing file gives lastModified 0 and falls through to the version check.
     */
    private boolean isNeedReScan(ApkInfo info) {
        boolean result = true;
        File file = new File(info.path);
        if (file.lastModified() > info.lastTime) {
            info.lastTime = file.lastModified();
        } else {
            if (mScanApi.getDBVersion() <= info.kvalVer) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Fills only name, package, installed flag and path. The path from publicSourceDir is the file
     * that isNeedReScan checks.
     */
    private ApkInfo pkgInfoToApkInfo(PackageInfo info, PackageManager pm) {
        ApkInfo apkInfo = new ApkInfo();
        apkInfo.appName = info.applicationInfo.loadLabel(pm).toString();
        apkInfo.pkgName = info.packageName;
        apkInfo.bInstalled = true;
        apkInfo.path = info.applicationInfo.publicSourceDir;
        return apkInfo;
    }

    /**
     * Synchronized so the scan thread and the update thread cannot run the SDK init at the same
     * time. A result of 1 counts as success, and on any other result onError is reported but the
     * calling scan or update still continues.
     */
    private synchronized void initSdk() {
        if (!bInit) {
            bInit = true;
            if (mCallback != null) {
                mCallback.onScanEngInitStart();
            }
            int res = mScanApi.initSdk(mContext);
            if (res != 1) {
                if (mCallback != null) {
                    mCallback.onError();
                }
            } else {
                if (mCallback != null) {
                    mCallback.onScanEngInitFinish();
                }
            }
        }
    }

    private void initCache() {
        mCacheManager = CacheManager.getIns(mContext);
    }

    private class UpdateThread extends Thread {
        @Override
        public void run() {
            if (mUpdateCallback != null) {
                mUpdateCallback.onStart();
            }
            initSdk();
            // The return value of updateDatabase is passed to onFinish unchanged.
            int ret = mScanApi.updateDatabase(mContext);
            if (mUpdateCallback != null) {
                mUpdateCallback.onFinish(ret);
            }
        }
    }

    @Override
    public void updateVirusDb(IUpdateCallback callback) {
        // Each call replaces the update callback, so an update still running reports its finish to
        // the latest callback.
        mUpdateCallback = callback;
        new UpdateThread().start();
    }

    @Override
    public void setScanContent(IScanContent scanContent) {
        // The scan thread reads this once when it lists packages, so it must be set before
        // startScan to affect that run.
        mScanContent = scanContent;
    }
}
