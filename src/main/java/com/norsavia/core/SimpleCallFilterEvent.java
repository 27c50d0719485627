package com.norsavia.core;

import com.norsavia.antispam.CallFilterEvent;

class SimpleCallFilterEvent implements CallFilterEvent {
    private String body;
    private String number;

    public void setBody(String body) {
        this.body = body;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String getNumber() {
        return number;
    }
}
