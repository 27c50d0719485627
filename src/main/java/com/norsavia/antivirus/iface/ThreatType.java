package com.norsavia.antivirus.iface;

/**
 * Passed only to ScannerEventListenerV2. The older ScannerEventListener receives no
 * classification.
 */
public enum ThreatType {
    /** No threat */
    None,
    /** Malware */
    Malware,
    /** Riskware */
    Riskware,
    /** Adware */
    Adware
}
