/*
 * Holds one scanned app's identity, location and scan verdict, keeping the verdict in a MalInfo
 * that the query methods read through. A missing MalInfo reads as not black, not white and gray.
 * The ignore state is a bit in app_flags that overrides a black verdict. formCursor rebuilds an
 * instance from a database row, filling only the columns that row's cursor contains.
 */
package com.pelbetec.ant.ScanEng;

import android.database.Cursor;

public class ApkInfo {
    public static final int INSTALL_APP = 1;
    public static final int SDCARD_APP = 2;

    
    /**
     * Bit in app_flags; isIgnore tests it and changeIgnoreStatus flips it, so two toggles restore
     * the starting state.
     */
    public static final int APP_FLAGS_INGNORE = 0x1;
    
    
    protected String appName;
    protected String pkgName;
    protected String path;
    /**
     * Null until a scan or formCursor assigns one; every verdict getter below checks for null
     * before reading it.
     */
    protected MalInfo malInfo;
    protected boolean bInstalled = true;
    // 是否为非apk安装包
    protected boolean bEmpty = false;
    // 安装时间
    protected long lastTime = 0;
    // 检测时特征库版本
    protected long kvalVer = 0;
    /**
     * formCursor copies whatever integer the row holds here, so values other than INSTALL_APP or
     * SDCARD_APP are not rejected.
     */
    protected int app_type = INSTALL_APP;
    
    protected boolean bShowAllVirusName = false;
    
    protected int app_flags;
    
    
   

    public ApkInfo() {
        this.bInstalled = true;
        app_flags = 0;
    }

    public String getAppName() {
        return appName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public boolean isInstalled() {
        return bInstalled;
    }

    public boolean isWhite() {
        return malInfo == null ? false : malInfo.isWhite();
    }

    public String getApkPath() {
        return path;
    }

    public String getVirusName() {
        return malInfo == null ? null : malInfo.getVirusName();
    }

    public boolean isBlack() {
        // Ignore wins over the verdict: with virusType APP_BLACK and app_flags 1 this returns
        // false, so ignored apps drop out of any black list built from it.
        return (malInfo == null || isIgnore()) ? false : malInfo.isBlack();
    }

    public boolean bEmpty() {
        return bEmpty;
    }

    public int getVirusType() {
        // Without a MalInfo the app counts as gray, the same as MalInfo's own default virusType.
        return malInfo == null ? MalInfo.APP_GRAY : malInfo.virusType;
    }

    public int getEngType() {
        return malInfo == null ? 0 : malInfo.engType;
    }

    public boolean bShowAllVirusName() {
        return bShowAllVirusName;
    }
    public void setIsNeedShowAllVirusName(boolean bShowAllVirusName) {
        this.bShowAllVirusName = bShowAllVirusName;
    }
    
    public boolean isIgnore(){
        return (this.app_flags & APP_FLAGS_INGNORE) != 0;
    }
    
    public void changeIgnoreStatus(){
        // XOR flips only bit 0x1, so flags 0 become 1 and 1 become 0, and other bits keep their
        // values.
        app_flags ^=APP_FLAGS_INGNORE;
    }

    /**
     * Returns null only for a null cursor; otherwise it gives an ApkInfo with a fresh MalInfo, so
     * a row read back never looks unscanned. Each column is looked up by name and skipped when
     * getColumnIndex returns -1, leaving that field at its default; for example, a row without the
     * virus type column stays APP_GRAY.
     */
    public static ApkInfo formCursor(Cursor cursor) {
        ApkInfo apkInfo = null;
        if (cursor != null) {
            apkInfo = new ApkInfo();
            apkInfo.malInfo = new MalInfo();
            int index = cursor.getColumnIndex(ScanDb.APP_NAME);
            if (index != -1) {
                apkInfo.appName = cursor.getString(index);
            }

            index = cursor.getColumnIndex(ScanDb.APP_PATH);
            if (index != -1) {
                apkInfo.path = cursor.getString(index);
            }

            index = cursor.getColumnIndex(ScanDb.APP_PKGNAME);
            if (index != -1) {
                apkInfo.pkgName = cursor.getString(index);
            }

            index = cursor.getColumnIndex(ScanDb.APP_TYPE);
            if (index != -1) {
                apkInfo.app_type = cursor.getInt(index);
            }

            index = cursor.getColumnIndex(ScanDb.ENG_TYPE);
            if (index != -1) {
                apkInfo.malInfo.engType = cursor.getInt(index);
            }

            index = cursor.getColumnIndex(ScanDb.SCAN_TIME);
            if (index != -1) {
                apkInfo.lastTime = cursor.getLong(index);
            }

            index = cursor.getColumnIndex(ScanDb.VIRUS_TYPE);
            if (index != -1) {
                apkInfo.malInfo.virusType = cursor.getInt(index);
            }

            index = cursor.getColumnIndex(ScanDb.VIRUS_NAME);
            if (index != -1) {
                apkInfo.malInfo.virusName = cursor.getString(index);
            }

            index = cursor.getColumnIndex(ScanDb.KVAL_VER);
            if (index != -1) {
                apkInfo.kvalVer = cursor.getLong(index);
            }
            
            index = cursor.getColumnIndex(ScanDb.APP_FLAGS);
            if (index != -1) {
                apkInfo.app_flags = cursor.getInt(index);
            }
        }

        return apkInfo;

    }

}
