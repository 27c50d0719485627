package com.norsavia.antispam;

/**
 * A call or SMS as a custom filter sees it.
 */
public interface CallFilterEvent {
    /** The SMS text, empty for a call. */
    String getBody();

    String getNumber();
}
