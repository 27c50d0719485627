package com.norsavia.antispam;

/**
 * Provides filter modes constants.
 */
public final class FilterModes {

    /** Filter uses black list only. */
    public static final int BLACK_LIST_FILTER = 1;

    /** Filter uses white list only for checks. */
    public static final int WHITE_LIST_FILTER = 2;

    /** Filter uses both black and white lists for checks. */
    public static final int BOTH_LISTS_FILTER = 3;

    /**
     * Constants only, never instantiated. BOTH_LISTS_FILTER (3) equals BLACK_LIST_FILTER |
     * WHITE_LIST_FILTER (1 | 2).
     */
    private FilterModes() {
    }
}
