package com.norsavia.antivirus.iface;

/**
 * Constants used with UpdateEventListener for updating routines handling.
 * @see UpdateEventListener
 */

public final class UpdaterConstants {
    /**
     * Bases successfully updated.
     */
    public static final int UPDATE_RESULT_DBUPDATE_SUCCESS = 0;

    /**
     * There are no new databases: the current databases are up-to-date.
     */
    public static final int UPDATE_RESULT_DBUPDATE_NO_NEW_BASES = 1;

    /**
     * Update failed.
     */
    public static final int UPDATE_RESULT_DBUPDATE_FAILED = 2;

    /**
     * Update is cancelled.
     */
    public static final int UPDATE_RESULT_DBUPDATE_CANCELED = 3;

    /**
     * Update cancelled: downloaded databases are older than the current ones.
     */
    public static final int UPDATE_RESULT_DBUPDATE_CANCELED_DATE_INCORRECT = 4;

    /**
     * Update not possible due to connection failure with the server.
     */
    public static final int UPDATE_RESULT_DBUPDATE_FAILED_NO_CONNECTION = 5;

    /**
     * This event: update routines launched (updating routines task started).
     */
    public static final int UPDATE_EVENT_TASK_STARTED = 0;

    /**
     * This event: update source selected.
     */
    public static final int UPDATE_EVENT_SERVER_SELECTED = 1;

    /**
     * This event: databases downloaded.
     */
    public static final int UPDATE_EVENT_BASES_DOWNLOADED = 2;

    /**
     * This event: updated databases applied.
     */
    public static final int UPDATE_EVENT_BASES_APPLIED = 3;

    /**
     * Last event: update routines complete.
     */
    public static final int UPDATE_EVENT_TASK_FINISHED = 4;

    /**
     * Update in progress.
     */
    public static final int UPDATE_EVENT_IN_PROGRESS = -1;

    /**
     * Result codes and event codes both use 0–4, so a value is read by its role. UPDATE_RESULT_*
     * are outcomes returned by updateBases, and UPDATE_EVENT_* are steps reported to the listener,
     * with TASK_FINISHED as the last. UPDATE_EVENT_IN_PROGRESS is -1, outside both ranges.
     */
    private UpdaterConstants() {
        // Also stops instantiation through reflection.
        throw new AssertionError();
    }
}
