package com.norsavia.core;

import android.content.Context;

import com.norsavia.antispam.impl.AntiSpamItem;
import com.norsavia.antispam.impl.AntiSpamStorage;

import java.util.Iterator;

/**
 * Filter executor present service-depended component that provides functionality
 * of filtering specified filter-events with list of filters depended on service flags.
 */
class FilterMatcher {
    private int flags;
    private Context context;

    FilterMatcher(int flags, Context context) {
        this.flags = flags;
        this.context = context;
    }

    private MatchResult matchItems(TelephonyEvent event, int listId, int callMask,
            int smsMask, int smsMatchMask) {

        AntiSpamStorage storage = AntiSpamStorage.instance(context, null);
        Iterator<AntiSpamItem> iterator = storage.getIterator(listId);
        AntiSpamItem result = null;
        int flags = 0;

        while (iterator.hasNext()) {
            AntiSpamItem item = iterator.next();
            int eventTypes = item.mCellEventTypes;

            if ((eventTypes&2)!=0&&
                    event instanceof SmsEvent) {
                SmsEvent sms = (SmsEvent) event;
                //
                // Valid fields: 1 - phone number mask, 2 - text mask
                //
                if ((item.mCellValidFields&1)!=0&&
                        (item.mCellValidFields&2)!=0) {
                    if (matchPattern(item.mPhoneNumberMask, sms.address)&&
                            sms.body.toLowerCase().indexOf(item.mTextMask.toLowerCase())>=0)
                        flags |= smsMatchMask;
                    else item = result;
                }
                else if ((item.mCellValidFields&1)!=0&&
                        (item.mCellValidFields&2)==0) {
                    if (matchPattern(item.mPhoneNumberMask, sms.address))
                        flags |= callMask;
                    else item = result;
                }
                else if ((item.mCellValidFields&2)!=0&&
                        (item.mCellValidFields&1)==0&&
                        sms.body.toLowerCase().indexOf(item.mTextMask.toLowerCase())>=0) {
                    flags |= smsMask;
                }
                else item = result;
                result = item;
            }
            else if ((eventTypes&1)!=0&&
                    event instanceof CallEvent) {
                CallEvent call = (CallEvent) event;
                //
                // Check if phone number must be verified
                //
                if ((item.mCellValidFields&1)!=0&&
                        matchPattern(item.mPhoneNumberMask, call.address)) {
                    result = item; // select filter for analyze by priority
                    flags|=callMask;
                }
            }
        }

        return new MatchResult(this, flags, result);
    }

    private static boolean matchPattern(String pattern, String text) {
        boolean result = false;

        if (pattern!=null&&text!=null) {
            if (pattern.indexOf('?')<0&&pattern.indexOf('*')<0) // short-cut
                result = pattern.length()>7?
                    text.endsWith(pattern.substring(pattern.length()-7)):
                    text.endsWith(pattern);
            else {
                // wildcard match: '?' is any character, '*' any sequence
                text+='\0';
                pattern+='\0';
                int patternLength = pattern.length();
                boolean[] SM = new boolean[patternLength+1];
                boolean[] SMPREV = new boolean[patternLength+1];
                SMPREV[0] = true;

                for (int i = 0; i<text.length(); i++) {
                    char c = text.charAt(i);
                    SM = new boolean[patternLength+1];

                    for (int j = 0; j<patternLength; j++) {
                        char p = pattern.charAt(j);
                        if (SMPREV[j]&&p=='*') SMPREV[j+1] = true;
                        if (SMPREV[j]&&p==c) SM[j+1] = true;
                        if (SMPREV[j]&&p=='?') SM[j+1] = true;
                        if (SMPREV[j]&&p=='*') SM[j] = true;
                        if (SMPREV[j]&&p=='*') SM[j+1] = true;
                    }
                    SMPREV = SM;
                }
                result = SM[patternLength];
            }
        }
        return result;
    }

    public MatchResult match(TelephonyEvent event) {
        MatchResult result = null;
        int flags = 0;

        // each list reports its own bits for phone, text and phone-with-text matches
        if ((this.flags&1)!=0) {
            result = matchItems(event, 1, 1, 2, 4);
            flags|=result.flags;
        }

        if ((this.flags&2)!=0) {
            result = matchItems(event, 2, 8, 16, 32);
            flags|=result.flags;
        }

        if (result!=null) result.flags = flags;
        else result = new MatchResult(this, 0, null);

        return result;
    }
}
