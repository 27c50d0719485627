/*
 * Controls a scan run: start it with a callback and scan type, pause, resume or stop it, choose
 * what to scan, and update the virus database.
 */
package com.pelbetec.ant.ScanEng;

public interface IScanEng {
    public static final int SCAN_DEFAULT = 0;   // 默认状态
    public static final int SCAN_ING     = 1;   // 扫描中
    public static final int SCAN_PAUSE   = 2;   // 暂停扫描
    public static final int SCAN_INTERRUPT  = 3;   // 中断扫描
    public static final int SCAN_FINISH  = 4;   // 扫描完成  
    
    
    /**
     * A fixed list of package names, with the platform's own "android" package first.
     */
    public static final String[] WHITE_LIST = {"android","com.cyou.security", "com.mobogenie", "com.mobogenie.markets", "com.cshare", "com.cyou.cma.clauncher"};
    
    public void startScan(IScanCallback callback,int scantype);
    
    public void stopScan();
    public void pauseScan();
    public void resumeScan();
    
    public void setScanContent(IScanContent content);
    
    public void updateVirusDb(IUpdateCallback callback);
}
