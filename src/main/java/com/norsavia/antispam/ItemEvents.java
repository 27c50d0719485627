package com.norsavia.antispam;

/**
 * Provides item event constant values.
 */
public final class ItemEvents {

    /** Item is related to the voice call event. */
    public static final int VOICE_CALL_EVENT = 1;

    /** Item is related to the SMS event. */
    public static final int SMS_EVENT = 2;

    /**
     * Constants only. Values 1 and 2 match AntiSpamItem.VOICE and SMS.
     */
    private ItemEvents() {
    }
}
