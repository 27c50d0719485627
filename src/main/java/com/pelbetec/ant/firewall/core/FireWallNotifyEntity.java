/*
 * Holds a ticker text with SMS and call counts, all assigned directly by the constructor.
 */
package com.pelbetec.ant.firewall.core;

public class FireWallNotifyEntity {
    public String tickerText;
    public int smsCount;
    public int callCount;

    public FireWallNotifyEntity(String tticker, int sms, int call) {
        tickerText = tticker;
        smsCount = sms;
        callCount = call;
    }
}
