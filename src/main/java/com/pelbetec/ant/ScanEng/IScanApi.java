/*
 * Contract for a scanning engine: initialise it, scan one ApkInfo, update its signature database
 * and report that database's version.
 */
package com.pelbetec.ant.ScanEng;

import android.content.Context;

public interface IScanApi {
    
    public static final int SDK_OK = 1;
    public static final int SDK_ERROR = 2;
    
    /**
     * 初始化sdk
     */
    public int initSdk(Context ctx);
    
    /**
     * 扫描一个文件或者apk
     */
    public ApkInfo scanApk(ApkInfo info);
    
    /**
     * 更新数据库
     */
    public int updateDatabase(Context ctx);
    
    public long getDBVersion();
}
