/*
 * Parses a byte buffer as a run of MMS header codes, each followed by its value, into an
 * MMSRawInfo. The constructor puts the read cursor pos at the start, and DecodeInfo moves it
 * forward through the private readers for text strings and big-endian integers, calling hasBytes
 * before each length-checked read. pos is never reset, so one instance decodes its buffer once.
 */
package com.pelbetec.ant.firewall.core;

import java.util.HashMap;

public class FirewallMMSDecode {
    public static final int MESSAGE_TYPE = 0x8c;
    public static final int TRANSACTION_ID = 0x98;
    public static final int MESSAGE_CLASS = 138; // 0x8a
    public static final int MESSAGE_SIZE = 142; // 0x8e
    public static final int EXPIRY = 136; // 0x88
    public static final int FROM = 137; // 0x89

    //MMS Type
    public static final int MESSAGE_TYPE_NOTIFICATION_IND = 0x82;

    //MMS Version
    public static final int MMS_VERSION = 141; // 0x8d
    public static final int CONTENT_LOCATION = 131; // 0x83

    //EXPIRY and FROM token values
    public static final int VALUE_RELATIVE_TOKEN = 129; // 0x81
    public static final int FROM_ADDRESS_PRESENT_TOKEN = 128; // 0x80

    public HashMap<Integer, String> hm;



    byte[] mDataBuf;

    int count;
    int pos;
    int mark;

    public FirewallMMSDecode(byte[] wspData) {
        hm = new HashMap<Integer, String>();
        pos = 0;
        mark = 0;

        mDataBuf = wspData;
        count = wspData.length;
    }

    /**
     * Returns null if the message type is not a notification indication, if a FROM value lacks the
     * address-present token, or if a length-checked field runs past the buffer. Otherwise it
     * returns the fields found, with constructor defaults for the rest. A code that matches no
     * case uses up only its own byte, so any value bytes after it are read as codes on later
     * passes.
     */
    public MMSRawInfo DecodeInfo() {
        MMSRawInfo info = new MMSRawInfo();
        while (count - pos > 0) {
            boolean exitWhile = false;
            int type = fixNum(mDataBuf[pos++]);
            int ntmp = 0;
            switch (type) {
                case MESSAGE_CLASS:
                    // Skips one value byte without a bounds check. If the code was the buffer's
                    // last byte, pos passes count and the loop condition ends decoding.
                    ++pos;
                    break;

                case MESSAGE_TYPE:
                    if (!hasBytes(1)) {
                        return null;
                    }
                    ntmp = fixNum(mDataBuf[pos++]);
                    if (ntmp == MESSAGE_TYPE_NOTIFICATION_IND) {
                        info.nType = MESSAGE_TYPE_NOTIFICATION_IND;
                    } else {
                        info = null;
                        exitWhile = true;
                    }
                    break;
                case MMS_VERSION:
                    if (!hasBytes(1)) {
                        return null;
                    }
                    // The mask drops the top bit, so a byte 0x92 gives version 18.
                    int ver = mDataBuf[pos++] & 0x7f;
                    info.nVersion = ver;
                    break;

                case TRANSACTION_ID:
                    info.strTransID = getTextString();
                    break;
		
                case EXPIRY: {
                    if (!hasBytes(3)) {
                        return null;
                    }
                    // value length, not needed
                    fixNum(mDataBuf[pos++]);
                    int expiryType = fixNum(mDataBuf[pos++]);
                    // The third byte is how many big-endian integer bytes follow. For example, 2
                    // followed by 0x01 0x2C gives 300.
                    int expiryL = fixNum(mDataBuf[pos++]);
                    if (!hasBytes(expiryL)) {
                        return null;
                    }
                    long expiryS = parseLongInteger(expiryL);

                    long expiryDateS = expiryS;

                    // A relative expiry becomes absolute epoch seconds by adding the current time
                    // in seconds. Any other token keeps the parsed value as it is.
                    if (expiryType == VALUE_RELATIVE_TOKEN) {
                        expiryDateS = expiryS + (System.currentTimeMillis() / 1000);
                    }

                    info.nExpiry = expiryDateS;
                }
                break;
		
                case FROM: {
                    if (!hasBytes(2)) {
                        return null;
                    }
                    // value length, not needed
                    fixNum(mDataBuf[pos++]);
                    int fromType = fixNum(mDataBuf[pos++]);
                    // Any token other than address-present aborts the whole decode with null, not
                    // just this field.
                    if (fromType == FROM_ADDRESS_PRESENT_TOKEN) {
                        String fromStr = getTextString(); 
                        info.strFrom = fromStr;
                    } else {
                        return null;
                    }
                }
                break;

                case MESSAGE_SIZE:
                    if (!hasBytes(1)) {
                        return null;
                    }
                    int mSizeL = fixNum(mDataBuf[pos++]);
                    if (!hasBytes(mSizeL)) {
                        return null;
                    }
                    long mMMSSize = parseLongInteger(mSizeL);
                    info.nSize = mMMSSize;
                    break;	
		
                case CONTENT_LOCATION:
                    info.strLocation = getTextString();
                    break;
            }

            if (exitWhile) {
                break;
            }

        }

        return info;
    }

    private int fixNum(byte data) {
        return data & 0xFF;
    }

    private boolean hasBytes(int n) {
        // Rejects a negative n and checks that at least n unread bytes remain after pos.
        return n >= 0 && count - pos >= n;
    }

    /**
     * Reads from pos up to a zero byte or the buffer end with the platform default charset. pos is
     * left on the zero byte, so the next DecodeInfo pass reads it as a code that matches no case
     * and steps past it.
     */
    private String getTextString() {
        int start = pos;
        while (pos < count && fixNum(mDataBuf[pos]) != 0) {
            ++pos;
        }

        String str = new String(mDataBuf, start, pos - start);

        return str;
    }

    /**
     * Reads n bytes as an unsigned big-endian number; for example, 0x01 0x00 gives 256. With more
     * than eight bytes, the earliest ones are shifted out of the long.
     */
    private long parseLongInteger(int n) {
        long result = 0;
        for (int i = 0; i < n; i++) {
            int t = fixNum(mDataBuf[pos++]);
            result <<= 8;
            result += t;

        }
        return result;
    }
}
