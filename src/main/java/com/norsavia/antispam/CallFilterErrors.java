package com.norsavia.antispam;

/**
 * Contains errors, which may occur by processing white and black lists.
 * @see CallFilterItem
 * @see CallFilterControl#addToBlackList(CallFilterItem)
 * @see CallFilterControl#addToWhiteList(CallFilterItem)
 */
public class CallFilterErrors {

    /** Zero error code, success operation. */
    public static final int OK = 0;
    /** Storage access error. */
    public static final int STORAGE_FAILED = -1;
    /** Item already exists. */
    public static final int ITEM_ALREADY_EXISTS = -2;

    /** Cannot find item. */
    public static final int CANT_FIND_ITEM = -3;

    /** Item does not satisfy validity criteria. */
    public static final int INVALID_ITEM = -4;
}
