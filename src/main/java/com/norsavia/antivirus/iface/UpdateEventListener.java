package com.norsavia.antivirus.iface;

/**
 * Callback of the bases update, with UPDATE_EVENT_* types from {@link UpdaterConstants}.
 */
public interface UpdateEventListener {
    /**
     * @param type One of UPDATE_EVENT_* constants.
     * @param subtype Event details, e.g. an UPDATE_RESULT_* code when the task is finished.
     * @return <code>true</code> to cancel the update.
     */
    boolean onUpdateEvent(int type, int subtype);
}
