package com.norsavia.antivirus.iface;

import android.content.Context;

import com.norsavia.license.SdkLicense;

import java.util.List;

/**
 * scanFile and scanFolder return a SCAN_RESULT_* code only when asynch is false. With asynch true
 * the value reports whether the scan was started, and results then arrive through the listener,
 * whose EVENT_RESULT_* reply decides whether scanning continues.
 */
public interface NorsaVia {

    /**
     * The main library initialization method.
     *
     * @param context Application context.
     * @param licenseKey License key.
     * @param baseDir Path to the directory with app bases installation.
     * @param tempDir Temp directory for data extraction.
     * @param licenseFileName License file name.
     * @param sdkLicense A special object to implement the initialization complete callback.
     * @return Initialization result code.
     */
    int initSdk(Context context, String licenseKey, String baseDir, String tempDir,
                String licenseFileName, SdkLicense sdkLicense);

    /**
     * The main library initialization method.
     *
     * @param context Application context.
     * @param licenseKey License key.
     * @param baseDir Path to the directory with app bases installation.
     * @param tempDir Temp directory for data extraction.
     * @param sdkLicense A special object to implement the initialization complete callback.
     * @return Initialization result code.
     */
    int initSdk(Context context, String licenseKey, String baseDir, String tempDir,
                SdkLicense sdkLicense);

    /**
     * Starts file scan.
     *
     * @param filePath Path to the file being scanned.
     * @param scanMode Checkup type according to {@link ScannerConstants} variables.
     * @param cleanMode Treatment type according to {@link ScannerConstants} variables.
     * @param eventListener Interface to receive callbacks during file scan.
     * @param asynch Asynchronous scan: if true then a separate thread is created for the scan,
     *               the method terminates after said separate thread is launched.
     *               If false, then the method is blocked until the file scan is completed.
     * @return If synchronous scan was initiated (asynch=false parameter), then the result of scan
     *         is returned as a constant from {@link ScannerConstants}.<br>
     *         If asynchronous scan is initiated (asynch=true parameter) then the result of the call
     *         is returned.
     */
    int scanFile(String filePath, int scanMode, int cleanMode, ScannerEventListener eventListener,
                 boolean asynch);

    /**
     * Starts file scan.
     * @param filePath Path to the file being scanned.
     * @param scanMode Checkup type according to {@link ScannerConstants} variables.
     * @param cleanMode Treatment type according to {@link ScannerConstants} variables.
     * @param eventListener Interface to receive callbacks during file scan.
     * @param asynch Asynchronous scan: if true then a separate thread is created for the scan,
     *               the method terminates after said separate thread is launched.
     *               If false, then the method is blocked until the file scan is completed.
     * @return If synchronous scan was initiated (asynch=false parameter), then the result of scan
     *         is returned as a constant from {@link ScannerConstants}.<br>
     *         If asynchronous scan is initiated (asynch=true parameter) then the result of the call
     *         is returned.
     */
    int scanFile(String filePath, int scanMode, int cleanMode,
                 ScannerEventListenerV2 eventListener, boolean asynch);

    /**
     * Checks a folder for new malware.
     *
     * @param folderPath Partial or full path to the directory being scanned.
     * @param scanMode Checkup type according to {@link ScannerConstants} variables.
     * @param cleanMode Treatment type according to {@link ScannerConstants} variables.
     * @param eventListener Interface to receive callbacks during file scan.
     * @param extentions Allowed extensions, such as ".exe".
     * @param asynch Asynchronous scan: if true then a separate thread is created for the scan,
     *               the method terminates after said separate thread is launched.
     *               If false, then the method is blocked until the file scan is completed.
     * @return If synchronous scan was initiated (asynch=false parameter), then the result of scan
     *         is returned as a constant from {@link ScannerConstants}.<br>
     *         If asynchronous scan is initiated (asynch=true parameter) then the result of the call
     *         is returned.
     */
    int scanFolder(String folderPath, int scanMode, int cleanMode,
                   ScannerEventListener eventListener, String[] extentions, boolean asynch);

    /**
     * Checks a folder for new malware.
     *
     * @param folderPath Partial or full path to the directory being scanned.
     * @param scanMode Checkup type according to {@link ScannerConstants} variables.
     * @param cleanMode Treatment type according to {@link ScannerConstants} variables.
     * @param eventListener Interface to receive callbacks during file scan.
     * @param extentions Allowed extensions, such as ".exe".
     * @param asynch Asynchronous scan: if true then a separate thread is created for the scan,
     *               the method terminates after said separate thread is launched.
     *               If false, then the method is blocked until the file scan is completed.
     * @return If synchronous scan was initiated (asynch=false parameter), then the result of scan
     *         is returned as a constant from {@link ScannerConstants}.<br>
     *         If asynchronous scan is initiated (asynch=true parameter) then the result of the call
     *         is returned.
     */
    int scanFolder(String folderPath, int scanMode, int cleanMode,
                   ScannerEventListenerV2 eventListener, String[] extentions, boolean asynch);

    /**
     * Returns the number of files in the directory.
     *
     * @param folderPath Partial or full path to the directory.
     * @param extentions The allowed file extensions.
     *
     * @return Number of files.
     */
    int getFilesCount(String folderPath, String[] extentions);

    /**
     * Returns true if <code>filePath</code> is a directory.
     *
     * @param filePath Path to the file.
     *
     * @return <code>true</code> if path to the directory, otherwise <code>false</code>.
     */
    boolean isDirectory(String filePath);

    /**
     * Moves certain file to quarantine.
     * @param filePath Path of the file to move to quarantine.
     * @param type Type of the quarantined object.
     * @return Operation result code.
     * @see #restoreFromQuarantine(String)
     */
    int addToQuarantine(String filePath, String type);

    /**
     * Restores a quarantined file.
     * @param filePath Identifier of the quarantined file.
     * @return Operation result code.
     * @see #addToQuarantine(String, String)
     */
    int restoreFromQuarantine(String filePath);

    /**
     * Deletes the quarantined file.
     * @param id Object's identifier.
     * @return Operation result code.
     * @see #restoreFromQuarantine(String)
     */
    int removeFromQuarantine(String id);

    /**
     * Gets amount of quarantined objects.
     * @return Count of the quarantined objects.
     */
    long getQuarantineObjectsCount();

    /**
     * Gets quarantine list of the detected threats and its control information.
     * @param offset Offset of the first element in the list of the quarantined files.
     * @param count Count of the files to retrieve.
     * @return The list of the quarantined objects.
     */
    List<QuarantineItemInfo> getQuarantineItems(int offset, int count);

    /**
     * Deletes all objects from the internal quarantine.
     * @return Operation result code.
     */
    int clearQuarantine();


    /**
     * Sets the On-Access Scanner monitor state.
     * @param enable If set, switches the monitor on; if unset, switches the monitor off.
     *
     * @return Operation result code.
     */
    int setMonitorState(boolean enable);

    /**
     * Sets the On-Access Scanner monitor state synchronously.
     * @param enable If set, switches the monitor on; if unset, switches the monitor off.
     *
     * @return Operation result code.
     */
    int setMonitorStateSync(boolean enable);

    /**
     * Checks whether the On-Access Scanner monitor is active.
     *
     * @return Monitor's activity status.
     */
    boolean isMonitorActive();

    /**
     * Gets the current On-Access Scanner scan mode (see {@link MonitorConstants}).
     * @return One of predefined numeric signs ({@link MonitorConstants#ALL_FILES},
     * {@link MonitorConstants#EXECUTABLES_ONLY}).
     */
    int getMonitorScanMode();

    /**
     * Sets the On-Access Scanner scan mode (see {@link MonitorConstants}).
     *
     * @param mode Scan mode. Valid values:<br>
     * {@link MonitorConstants#ALL_FILES}: the monitor scans all files;
     * {@link MonitorConstants#EXECUTABLES_ONLY}: the monitor scans executable files ONLY.
     */
    int setMonitorScanMode(int mode);

    /**
     * Gets the current On-Access Scanner clean mode (see {@link MonitorConstants}).
     * @return One of predefined numeric signs: {@link MonitorConstants#DELETE_AND_LOG}
     * or {@link MonitorConstants#LOG_ONLY}.
     */
    int getMonitorCleanMode();

    /**
     * Sets the On-Access Scanner clean mode (see {@link MonitorConstants}).
     *
     * @param mode Clean mode. Valid values:<br>
     * {@link MonitorConstants#DELETE_AND_LOG}<br>
     * {@link MonitorConstants#LOG_ONLY}
     */
    int setMonitorCleanMode(int mode);

    /**
     * Registers a listener implementing the MonitorEventListener interface. While a
     * monitor was active, a callback method is called on a detection or cleaning event.
     *
     * @param listener Listener to register.
     *
     * @see #getMonitorListener()
     *
     * @return Previously installed event listener.
     */
    MonitorEventListener setMonitorListener(MonitorEventListener listener);

    /**
     * Gets an instance of the listener object implementing the MonitorEventListener interface.
     *
     * @return Installed listener (can be <code>null</code>).
     *
     * @see #setMonitorListener(MonitorEventListener)
     */
    MonitorEventListener getMonitorListener();

    /**
     * Updates the bases from the source specified.
     *
     * @param sourceURL Update source: URL or the path to the local directory.
     * @param updateDir Path to the temp folder for update files.
     * @param listener An object to implement the callback on operation completion and other
     *              update-related interface handling functions.
     * @return One of predefined UPDATE_RESULT_DBUPDATE_* return values.
     */
    int updateBases(String sourceURL, String updateDir, UpdateEventListener listener);

    /**
     * Checks the expiry date of the license key.
     *
     * @return Date of the license key expiry represented in milliseconds.
     */
    long getLicenseKeyExpireDate();

    /**
     * Returns the information on the antivirus databases.
     *
     * @return Object with the databases information.
     */
    VirusDbInfo getVirusDbInfo();

    /**
     * Sets the option to send scanning statistics to KSN.
     *
     * @param reportScanStatisticsToKsn If <code>false</code>, no statistics is sent to KSN.
     */
    void setReportScanStatisticsToKsn(boolean reportScanStatisticsToKsn);
}
