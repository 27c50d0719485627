package com.norsavia.antivirus.iface;

/**
 * This is the interface of the callback to be implemented by the application and used
 * during scans. Interface methods are called by the SDK scanner.
 */
public interface ScannerEventListener {
    /**
     * This is the callback method invoked in case of an event
     * during the file scan. Relevant data is sent as parameters.
     * @param eventType One of constants named EVENT_* from {@link ScannerConstants}.
     * @param status Can contain SCAN_RESULT_* constants, defining the scan result or
     *                  any other result.
     * @param objectPath Object scanned (full path).
     * @param objectSignature Object's signature.
     * @param extra Can contain extra scan information, depending on the current event.
     * @return One of callback call reply constants named EVENT_RESULT_*.
     */
    int onScanEvent(int eventType, int status, String objectPath, String objectSignature,
                    String extra);
}
