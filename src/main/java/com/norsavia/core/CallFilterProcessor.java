package com.norsavia.core;

import com.norsavia.antispam.CustomFilter;

import java.util.Iterator;

class CallFilterProcessor implements CallFilterHandler {
    private TelephonyMonitor repository;

    public CallFilterProcessor() {
    }

    private void applyAction(TelephonyEvent event, int action) {
        switch (action) {
            case 1:
                event.activate();
                break;
            case 2:
                event.process(true);
                break;
        }
    }

    public void setRepository(TelephonyMonitor repo) {
        this.repository = repo;
    }

    @Override
    public void filter(TelephonyEvent event, CustomFilter filter) {
        if (event instanceof SmsEvent) {
            SmsEvent sms = (SmsEvent) event;
            if (sms.direction == 0) {
                int action = filter == null ? 1 : filter
                        .onBothLists(FilterEventFactory.toCallFilterEvent(event), true);
                applyAction(event, action);
            }
            else if (sms.direction == 1) { // act only if the address is already in the repository
                SmsEvent located = null;
                Iterator<SmsEvent> repo = repository.getSmsEvents();
                while (repo.hasNext()) {
                    SmsEvent outboxCheck = repo.next();
                    if (outboxCheck.address.equals(sms.address)) {
                        located = outboxCheck;
                        break;
                    }
                }
                if (located != null) {
                    int action = filter==null?1:filter
                            .onBothLists(FilterEventFactory
                                    .toCallFilterEvent(event), false);
                    applyAction(event, action);
                    repository.removeSmsEvent(located);
                }
            }
        }
        else if (event instanceof CallEvent) {
            CallEvent call = (CallEvent) event;
            if (call.direction == 0) {
                int action = filter == null ? 1 : filter
                        .onBothLists(FilterEventFactory.toCallFilterEvent(event), true);
                applyAction(event, action);
            }
            else if (call.direction == 3
                    && call.callType != 2) {
                CallEvent located = null;
                Iterator<CallEvent> repo = repository.getCallEvents();
                while (repo.hasNext()) {
                    CallEvent outboxCheck = repo.next();
                    if (outboxCheck.address.equals(call.address)) {
                        located = outboxCheck;
                        break;
                    }
                }
                if (located != null) {
                    int action = filter==null?1:filter
                            .onBothLists(FilterEventFactory
                                    .toCallFilterEvent(event), false);
                    applyAction(event, action);
                    repository.removeCallEvent(located);
                }
            }
        }
    }
}
