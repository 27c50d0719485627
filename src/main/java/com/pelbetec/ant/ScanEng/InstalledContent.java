/*
 * Covers every installed package, asking PackageManager with flags 0, so no optional PackageInfo
 * detail is requested.
 */
package com.pelbetec.ant.ScanEng;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class InstalledContent implements IScanContent {

    @Override
    public List<PackageInfo> getScanContent(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        /* scan the installed app */
        return pm.getInstalledPackages(0);
    }

}
