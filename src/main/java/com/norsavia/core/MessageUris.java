package com.norsavia.core;

import android.net.Uri;

/**
 * The SMS provider's URIs that the telephony monitor watches.
 */
final class MessageUris {
    static final Uri SMS_URI = Uri.parse("content://sms");
    static final Uri MESSAGE_URI = Uri.parse("content://sms/inbox");

    private MessageUris() {
    }
}
