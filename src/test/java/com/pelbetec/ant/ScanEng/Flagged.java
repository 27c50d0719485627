package com.pelbetec.ant.ScanEng;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Begins behind the licence check: installs an app and stores it as the scan stores an app that
 * the engine flagged (KasperskyApi.onScanEvent), with a record that needs no rescan.
 */
public class Flagged {

    public static ApkInfo install(String pkg, String label, String virusName) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo pkgInfo = installed(pkg, label);
        ApkInfo info = new ApkInfo();
        info.pkgName = pkg;
        info.appName = label;
        info.path = pkgInfo.applicationInfo.publicSourceDir;
        info.lastTime = Long.MAX_VALUE;
        MalInfo malInfo = new MalInfo();
        malInfo.virusName = virusName;
        malInfo.virusType = MalInfo.APP_BLACK;
        malInfo.engType = MalInfo.ENG_KP;
        info.malInfo = malInfo;
        ScanengDatabase.getIns(context).insert(info);
        CacheManager.getIns(context).setApkInfo(info);
        return info;
    }

    /** Installs a plain app as the package manager holds it. */
    public static PackageInfo installed(String pkg, String label) {
        PackageInfo pkgInfo = new PackageInfo();
        pkgInfo.packageName = pkg;
        pkgInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        pkgInfo.applicationInfo.packageName = pkg;
        pkgInfo.applicationInfo.nonLocalizedLabel = label;
        pkgInfo.applicationInfo.publicSourceDir = "/data/app/" + pkg + ".apk";
        pkgInfo.applicationInfo.sourceDir = pkgInfo.applicationInfo.publicSourceDir;
        ShadowPackageManager shadow = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        shadow.installPackage(pkgInfo);
        return pkgInfo;
    }
}
