package com.norsavia.core;

import android.content.Context;

import com.norsavia.antispam.FilterModes;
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

            if ((eventTypes&AntiSpamItem.SMS)!=0&&
                    event instanceof SmsEvent) {
                SmsEvent sms = (SmsEvent) event;
                if ((item.mCellValidFields&AntiSpamItem.PHONE_NUMBER_MASK)!=0&&
                        (item.mCellValidFields&AntiSpamItem.TEXT_MASK)!=0) {
                    if (matchPattern(item.mPhoneNumberMask, sms.address)&&
                            sms.body.toLowerCase().indexOf(item.mTextMask.toLowerCase())>=0)
                        flags |= smsMatchMask;
                    else item = result;
                }
                else if ((item.mCellValidFields&AntiSpamItem.PHONE_NUMBER_MASK)!=0&&
                        (item.mCellValidFields&AntiSpamItem.TEXT_MASK)==0) {
                    if (matchPattern(item.mPhoneNumberMask, sms.address))
                        flags |= callMask;
                    else item = result;
                }
                else if ((item.mCellValidFields&AntiSpamItem.TEXT_MASK)!=0&&
                        (item.mCellValidFields&AntiSpamItem.PHONE_NUMBER_MASK)==0&&
                        sms.body.toLowerCase().indexOf(item.mTextMask.toLowerCase())>=0) {
                    flags |= smsMask;
                }
                else item = result;
                result = item;
            }
            else if ((eventTypes&AntiSpamItem.VOICE)!=0&&
                    event instanceof CallEvent) {
                CallEvent call = (CallEvent) event;
                //
                // Check if phone number must be verified
                //
                if ((item.mCellValidFields&AntiSpamItem.PHONE_NUMBER_MASK)!=0&&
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
                boolean[] matches = new boolean[patternLength+1];
                boolean[] prevMatches = new boolean[patternLength+1];
                prevMatches[0] = true;

                for (int i = 0; i<text.length(); i++) {
                    char c = text.charAt(i);
                    matches = new boolean[patternLength+1];

                    for (int j = 0; j<patternLength; j++) {
                        char p = pattern.charAt(j);
                        if (prevMatches[j]&&p=='*') prevMatches[j+1] = true;
                        if (prevMatches[j]&&p==c) matches[j+1] = true;
                        if (prevMatches[j]&&p=='?') matches[j+1] = true;
                        if (prevMatches[j]&&p=='*') matches[j] = true;
                        if (prevMatches[j]&&p=='*') matches[j+1] = true;
                    }
                    prevMatches = matches;
                }
                result = matches[patternLength];
            }
        }
        return result;
    }

    public MatchResult match(TelephonyEvent event) {
        MatchResult result = null;
        int flags = 0;

        // each list reports its own bits for phone, text and phone-with-text matches
        if ((this.flags&FilterModes.BLACK_LIST_FILTER)!=0) {
            result = matchItems(event, AntiSpamItem.BLACK_ITEM, 1, 2, 4);
            flags|=result.flags;
        }

        if ((this.flags&FilterModes.WHITE_LIST_FILTER)!=0) {
            result = matchItems(event, AntiSpamItem.WHITE_ITEM, 8, 16, 32);
            flags|=result.flags;
        }

        if (result!=null) result.flags = flags;
        else result = new MatchResult(this, 0, null);

        return result;
    }
}
