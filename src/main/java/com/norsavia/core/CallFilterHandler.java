package com.norsavia.core;

import com.norsavia.antispam.CustomFilter;

/**
 * Applies a custom filter to a telephony event.
 */
interface CallFilterHandler {
    void filter(TelephonyEvent event, CustomFilter filter);
}
