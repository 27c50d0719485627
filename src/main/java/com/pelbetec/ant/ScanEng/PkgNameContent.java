/*
 * Covers a single package, looked up by its name through PackageManager.
 */
package com.pelbetec.ant.ScanEng;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PkgNameContent implements IScanContent {

    private String mPkgName;
    
    public PkgNameContent(String pkgName){
        this.mPkgName = pkgName;
    }
    @Override
    public List<PackageInfo> getScanContent(Context ctx) {
        List<PackageInfo> list = new ArrayList<PackageInfo>();
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(mPkgName, 0);
            if(info !=null)
                list.add(info);
        } catch (PackageManager.NameNotFoundException e) {
        }                
        return list;
    }

}
