package com.norsavia.license;

import com.norsavia.core.SdkLicenseImpl;

/**
 * Factory for obtaining the {@link SdkLicense} instance via the
 * {@link SdkLicenseFactory#getInstance()} static method.
 */
public final class SdkLicenseFactory {
    private static SdkLicenseImpl licenseImpl = null;

    /**
     * Returns an instance of {@link SdkLicense}.
     * Successive calls to this method are guaranteed to return a cached instance of {@link SdkLicense}.
     * @return Instance of {@link SdkLicense}.
     */
    public static synchronized SdkLicense getInstance() {
        if (licenseImpl==null) {
            licenseImpl = new SdkLicenseImpl();
            licenseImpl.initialize();
        }
        return licenseImpl;
    }
}
