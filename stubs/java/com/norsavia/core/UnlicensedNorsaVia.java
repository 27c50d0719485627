package com.norsavia.core;

import android.content.Context;

import com.norsavia.antivirus.iface.MonitorEventListener;
import com.norsavia.antivirus.iface.NorsaVia;
import com.norsavia.antivirus.iface.QuarantineItemInfo;
import com.norsavia.antivirus.iface.ScannerEventListener;
import com.norsavia.antivirus.iface.ScannerEventListenerV2;
import com.norsavia.antivirus.iface.UpdateEventListener;
import com.norsavia.antivirus.iface.VirusDbInfo;
import com.norsavia.license.SdkLicense;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the antivirus engine, which cannot be had here. Its licence service
 * ({@link SdkLicenseImpl}) accepts no key, so the engine is never initialised: initSdk refuses,
 * and every other call answers "not initialised" at once without calling a listener. It contacts
 * no server.
 */
public class UnlicensedNorsaVia implements NorsaVia {

    /** Returned by every call that needs an initialised engine. */
    private static final int NOT_INITIALIZED = -1;

    @Override
    public int initSdk(Context context, String licenseKey, String baseDir, String tempDir,
                       String licenseFileName, SdkLicense sdkLicense) {
        return NOT_INITIALIZED;
    }

    @Override
    public int initSdk(Context context, String licenseKey, String baseDir, String tempDir,
                       SdkLicense sdkLicense) {
        return NOT_INITIALIZED;
    }

    @Override
    public int scanFile(String filePath, int scanMode, int cleanMode,
                        ScannerEventListener eventListener, boolean asynch) {
        return NOT_INITIALIZED;
    }

    @Override
    public int scanFile(String filePath, int scanMode, int cleanMode,
                        ScannerEventListenerV2 eventListener, boolean asynch) {
        return NOT_INITIALIZED;
    }

    @Override
    public int scanFolder(String folderPath, int scanMode, int cleanMode,
                          ScannerEventListener eventListener, String[] extentions, boolean asynch) {
        return NOT_INITIALIZED;
    }

    @Override
    public int scanFolder(String folderPath, int scanMode, int cleanMode,
                          ScannerEventListenerV2 eventListener, String[] extentions, boolean asynch) {
        return NOT_INITIALIZED;
    }

    @Override
    public int getFilesCount(String folderPath, String[] extentions) {
        return 0;
    }

    @Override
    public boolean isDirectory(String filePath) {
        return false;
    }

    @Override
    public int addToQuarantine(String filePath, String type) {
        return NOT_INITIALIZED;
    }

    @Override
    public int restoreFromQuarantine(String filePath) {
        return NOT_INITIALIZED;
    }

    @Override
    public int removeFromQuarantine(String id) {
        return NOT_INITIALIZED;
    }

    @Override
    public long getQuarantineObjectsCount() {
        return 0;
    }

    @Override
    public List<QuarantineItemInfo> getQuarantineItems(int offset, int count) {
        return new ArrayList<QuarantineItemInfo>();
    }

    @Override
    public int clearQuarantine() {
        return NOT_INITIALIZED;
    }

    @Override
    public int setMonitorState(boolean enable) {
        return NOT_INITIALIZED;
    }

    @Override
    public int setMonitorStateSync(boolean enable) {
        return NOT_INITIALIZED;
    }

    @Override
    public boolean isMonitorActive() {
        return false;
    }

    @Override
    public int getMonitorScanMode() {
        return NOT_INITIALIZED;
    }

    @Override
    public int setMonitorScanMode(int mode) {
        return NOT_INITIALIZED;
    }

    @Override
    public int getMonitorCleanMode() {
        return NOT_INITIALIZED;
    }

    @Override
    public int setMonitorCleanMode(int mode) {
        return NOT_INITIALIZED;
    }

    @Override
    public MonitorEventListener setMonitorListener(MonitorEventListener listener) {
        return null;
    }

    @Override
    public MonitorEventListener getMonitorListener() {
        return null;
    }

    @Override
    public int updateBases(String sourceURL, String updateDir, UpdateEventListener listener) {
        return NOT_INITIALIZED;
    }

    @Override
    public long getLicenseKeyExpireDate() {
        return 0;
    }

    @Override
    public VirusDbInfo getVirusDbInfo() {
        return null;
    }

    @Override
    public void setReportScanStatisticsToKsn(boolean reportScanStatisticsToKsn) {
    }
}
