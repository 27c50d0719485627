package com.norsavia.antispam;

/**
 * The application's own decision on a call or SMS.
 */
public interface CustomFilter {
    /**
     * @param event The call or SMS.
     * @param incoming True for an incoming event, false for an outgoing one.
     * @return 1 to let the event through, 2 to block it at once.
     */
    int onBothLists(CallFilterEvent event, boolean incoming);
}
