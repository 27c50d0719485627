package com.norsavia.license;

/**
 * The SDK licence: a key must be accepted before the engine is initialised.
 */
public interface SdkLicense {

    /**
     * Sets the licence key.
     *
     * @param key License key.
     * @return 0 when the key is accepted, otherwise an error code.
     */
    int setLicenseKey(String key);
}
