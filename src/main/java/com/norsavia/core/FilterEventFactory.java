package com.norsavia.core;

import com.norsavia.antispam.CallFilterEvent;

final class FilterEventFactory {
    public static CallFilterEvent toCallFilterEvent(TelephonyEvent event) {
        SimpleCallFilterEvent result = new SimpleCallFilterEvent();
        result.setNumber(event.address);

        if (event instanceof SmsEvent) {
            SmsEvent sms = (SmsEvent) event;
            String body = sms.body;
            if (body == null)
                result.setBody("");
            else
                result.setBody(body);
        }

        return result;
    }
}
