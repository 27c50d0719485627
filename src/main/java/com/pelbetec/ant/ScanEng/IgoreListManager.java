/*
 * Moves apps into and out of the ignore state by flipping the ApkInfo's ignore bit and writing the
 * ApkInfo back through the scan database. The current list is read from CacheManager. Adding an
 * app also passes its package to InstallManager; removing one does not.
 */
package com.pelbetec.ant.ScanEng;

import android.content.Context;

import com.pelbetec.sercurity.installmonitor.InstallManager;

import java.util.List;

public class IgoreListManager {
    private static IgoreListManager mIngoreListManager;
    private Context mContext;
    private ScanengDatabase mScanDb;
    
    private IgoreListManager(Context ctx){
        mContext = ctx;
       mScanDb = ScanengDatabase.getIns(ctx);
    }
    
    public static synchronized IgoreListManager getIns(Context ctx){
        if(mIngoreListManager == null)
            mIngoreListManager = new IgoreListManager(ctx);
        return mIngoreListManager;
    }
    
    public List<ApkInfo> getIngoreList(){
        return CacheManager.getIns(mContext).getIngoreApps();        
    }
    
    public boolean addToIgnoreList(ApkInfo info){
        if(info == null) 
            return false;

        // Toggles only when the app is not already ignored, so a repeated add leaves the bit set
        // and still returns true.
        if(!info.isIgnore()){
            info.changeIgnoreStatus();
            mScanDb.insert(info);
            InstallManager.getIns(mContext).addToIgnor(info.getPkgName());
        }

        return true;
    }
    
    public boolean removeFormIgnoreList(ApkInfo info){
        if(info.isIgnore()){
            info.changeIgnoreStatus();
            mScanDb.insert(info);
        }
        return true;
    }
}
