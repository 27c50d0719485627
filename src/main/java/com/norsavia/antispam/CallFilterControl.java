package com.norsavia.antispam;

import java.util.Iterator;

/**
 * Provides access to the SMS and Calls Anti-Spam features.
 */
public interface CallFilterControl {

    /**
     * Enables SMS and Calls filtering functioning.
     */
    void startFiltering();

    /**
     * Disables filtering.
     */
    void stopFiltering();

    /**
     * Returns current state of the filter.
     * @return false if filtering is disabled, true otherwise.
     */
    boolean isFiltering();

    /**
     * Returns current filtering mode.
     * @return Current filtering mode.
     * @see #setFilteringMode(int)
     */
    int getFilteringMode();

    /**
     * Sets filtering mode. Filter checks against items from black and/or white lists
     * according to this mode.
     * @param mode One of {@link FilterModes} constants.
     * @see #getFilteringMode()
     */
    void setFilteringMode(int mode);

    /**
     * Returns current state of the of block non-numeric numbers option.
     * @return true when blocking of non-numeric numbers option enabled, otherwise returns false.
     * @see #blockNonNumericNumbers(boolean)
     */
    boolean getNonNumericNumbersState();

    /**
     * Enables/Disables option of blocking non-numeric numbers.
     * @param block Pass true to block non-numeric numbers.
     * @see #getNonNumericNumbersState()
     */
    void blockNonNumericNumbers(boolean block);

    /**
     * Returns current state of the add all contacts to white list option.
     * @return true when contacts to white list option enabled, otherwise false.
     * @see #addContactsToWhiteList(boolean)
     */
    boolean getContactsToWhiteListState();

    /**
     * Enables/Disables option, which will automatically add all numbers from contacts
     * to the whitelist.
     * @param isEnabled Flag of option usage.
     *                  false will disable this option.
     * @see #getContactsToWhiteListState()
     */
    void addContactsToWhiteList(boolean isEnabled);

    /**
     * Adds new record to the black list.
     * @param item New item which will be added.
     * @return Zero if no errors, otherwise {@link CallFilterErrors} constant error value.
     * @see #saveChanges()
     */
    int addToBlackList(CallFilterItem item);

    /**
     * Adds new record to the white list.
     * @param item New item which will be added.
     * @return Zero if no errors, otherwise one of {@link CallFilterErrors} constant error value.
     * @see #saveChanges()
     */
    int addToWhiteList(CallFilterItem item);

    /**
     * Writes all changes in the white and black lists to the database.
     * @return Zero if no errors, otherwise one of {@link CallFilterErrors} constant error value.
     * @see #addToBlackList(CallFilterItem)
     * @see #addToWhiteList(CallFilterItem)
     * @see #deleteBlackListItem(int)
     * @see #deleteWhiteListItem(int)
     */
    int saveChanges();

    /**
     * Returns number of the items in the black list.
     * @return Amount of items in the black list.
     * @see #getWhiteListItemsCount()
     */
    int getBlackListItemsCount();

    /**
     * Returns certain record from the black list by its index.
     * @param index Index of the record.
     * @return Requested record from the back list.
     * @see #getWhiteListItem(int)
     * @see #getBlackList()
     */
    CallFilterItem getBlackListItem(int index);

    /**
     * Returns the list of the items from the black list.
     * @return Iterator for the list of blacklist items
     * @see #getBlackListItemsCount()
     * @see #getWhiteList()
     */
    Iterator<CallFilterItem> getBlackList();

    /**
     * Returns count of the items in the white list.
     * @return Amount of the items in the white list.
     * @see #getBlackListItemsCount()
     */
    int getWhiteListItemsCount();

    /**
     * Returns certain record from the white list by its index.
     * @param index The index of the record.
     * @return Requested record from the white list.
     * @see #getBlackListItem(int)
     * @see #getWhiteList()
     */
    CallFilterItem getWhiteListItem(int index);

    /**
     * Gives access to whitelist items.
     * @return Iterator for the list of whitelist items.
     * @see #getWhiteListItemsCount()
     * @see #getBlackList()
     */
    Iterator<CallFilterItem> getWhiteList();

    /**
     * Removes specified item from the black list.
     * @param index The index of the item to be removed.
     * @return Zero if no errors, otherwise {@link CallFilterErrors} error code.
     * @see #deleteBlackList()
     * @see #deleteWhiteListItem(int)
     */
    int deleteBlackListItem(int index);

    /**
     * Removes specified item from the white list.
     * @param index The index of the item to be removed.
     * @return Zero if no errors, otherwise one of {@link CallFilterErrors} error code.
     * @see #deleteWhiteList()
     * @see #deleteBlackListItem(int)
     */
    int deleteWhiteListItem(int index);

    /**
     * Removes all items from the black list.
     * @see #deleteBlackListItem(int)
     * @see #deleteWhiteList()
     */
    void deleteBlackList();

    /**
     * Removes all items from the white list.
     * @see #deleteWhiteListItem(int)
     * @see #deleteBlackList()
     */
    void deleteWhiteList();
}
