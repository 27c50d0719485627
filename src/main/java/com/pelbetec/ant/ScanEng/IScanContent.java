/*
 * Supplies the list of packages that a scan should cover.
 */
package com.pelbetec.ant.ScanEng;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

public interface IScanContent {
    public List<PackageInfo> getScanContent(Context ctx);    
}
