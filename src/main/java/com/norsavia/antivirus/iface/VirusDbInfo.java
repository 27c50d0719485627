package com.norsavia.antivirus.iface;

/**
 * This class encapsulates detailed data of the AV databases used: their version,
 * size, amount of records, etc. It's also a container for responses of
 * {@link NorsaVia#getVirusDbInfo()} methods.
 * @see NorsaVia#getVirusDbInfo()
 */

public class VirusDbInfo {
    /**
     * AV databases version: year (e.g. 2013).
     */
    public int mYear;

    /**
     * AV databases version: month (number, e.g. 5 for May).
     */
    public int mMonth;

    /**
     * AV databases version: day (number, e.g. 8 for the 8th date month).
     */
    public int mDay;

    /**
     * AV databases version: hour.
     */
    public int mHour;

    /**
     * AV databases version: minute.
     */
    public int mMinute;

    /**
     * AV databases version: second.
     */
    public int mSecond;

    /**
     * Number of threats in the AV databases used.
     */
    public long mKnownThreatsCount;

    /**
     * Number of records in the AV databases used.
     */
    public int mRecords;

    /**
     * Total size of the AV databases used.
     */
    public long mSize;
}
