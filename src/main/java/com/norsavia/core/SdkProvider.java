package com.norsavia.core;

import com.norsavia.antivirus.iface.NorsaVia;

/**
 * Holds the one engine instance that {@link com.norsavia.antivirus.iface.NorsaViaInstance} hands
 * out. {@link #start()} creates it when the SDK reports that it is ready; a caller that comes
 * first has it created then.
 */
public final class SdkProvider {
    private static NorsaVia sNorsaVia;

    private SdkProvider() {
    }

    public static synchronized void start() {
        if (sNorsaVia == null) {
            sNorsaVia = new UnlicensedNorsaVia();
        }
    }

    public static synchronized NorsaVia getNorsaVia() {
        start();
        return sNorsaVia;
    }
}
