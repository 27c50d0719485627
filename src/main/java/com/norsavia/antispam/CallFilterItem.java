package com.norsavia.antispam;

/**
 * Represents list item in the black and white lists.
 * @see CallFilterControl#addToBlackList(CallFilterItem)
 * @see CallFilterControl#addToWhiteList(CallFilterItem)
 * @see CallFilterControl#getBlackList()
 * @see CallFilterControl#getWhiteList()
 */
public interface CallFilterItem {

    /**
     * Returns the list item phone number mask.
     * @return Mask string.
     * @see #getBodyTextMask()
     */
    String getPhoneNumberMask();

    /**
     * Returns the text mask of the item.
     * @return Mask of the items body.
     * @see #getPhoneNumberMask()
     */
    String getBodyTextMask();

    /**
     * Returns type of the list item.
     * @return Type of the item.
     */
    int getFilterType();

    /**
     * Returns type of event for the list item.
     * One of {@link ItemEvents} constant values.
     * @return Type of the event.
     */
    int getEventType();
}
