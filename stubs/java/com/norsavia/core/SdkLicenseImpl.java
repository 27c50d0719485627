package com.norsavia.core;

import com.norsavia.license.SdkLicense;

/**
 * Stand-in for the engine maker's licence service, which cannot be had here. It always refuses:
 * no key is accepted.
 */
public class SdkLicenseImpl implements SdkLicense {

    /** Returned for every key: the licence service is not reachable. */
    private static final int LICENSE_REFUSED = -1;

    public SdkLicenseImpl() {
    }

    public void initialize() {
    }

    @Override
    public int setLicenseKey(String key) {
        return LICENSE_REFUSED;
    }
}
