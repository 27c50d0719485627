/*
 * Callbacks that report a scan's progress: engine init, start, each app's start and finish with
 * percent done, pause, error and completion.
 */
package com.pelbetec.ant.ScanEng;

import java.util.List;

public interface IScanCallback {
    public void onScanOneStart(ApkInfo info,List<ApkInfo> preScanList ,float percent);
    public void onScanOneFinish(ApkInfo info,List<ApkInfo> preScanList);
    public void onScanFinish();
    public void onPause();
    public void onError();
    public void onStart();
    public void onScanEngInitStart();
    public void onScanEngInitFinish();
}
