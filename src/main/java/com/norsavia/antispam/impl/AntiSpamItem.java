/*
 * Holds one anti-spam list entry as public fields: an item type, a bit set of event types, a bit
 * set of which masks are in use, and the two masks. equals and hashCode treat two entries as the
 * same rule when their event types share a bit and every in-use mask matches, with the text
 * compared ignoring case.
 */
package com.norsavia.antispam.impl;

import com.norsavia.core.HashCombiner;

import java.io.Serializable;
import java.util.Locale;

public class AntiSpamItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * PHONE_NUMBER_MASK and TEXT_MASK are bits of mCellValidFields, BLACK_ITEM and WHITE_ITEM are
     * values of mItemType, and VOICE and SMS are bits of mCellEventTypes, so one item can cover
     * both event kinds.
     */
    public static final int PHONE_NUMBER_MASK = 0x00000001;
    public static final int TEXT_MASK = 0x00000002;
    public static final int BLACK_ITEM = 0x00000001;
    public static final int WHITE_ITEM = 0x00000002;
    public static final int VOICE = 0x00000001;
    public static final int SMS = 0x00000002;

    public static final int MAX_TEXT_LENGTH = 140;

    public int mItemType;
    public int mCellEventTypes;
    /**
     * When a bit is set here, the matching mask field must be non-null, or equals and hashCode
     * throw NullPointerException.
     */
    public int mCellValidFields;
    public String mPhoneNumberMask;
    public String mTextMask;

    public AntiSpamItem() {
    }

    public AntiSpamItem(AntiSpamItem antiSpamItem) {
        mItemType = antiSpamItem.mItemType;
        mCellEventTypes = antiSpamItem.mCellEventTypes;
        mCellValidFields = antiSpamItem.mCellValidFields;
        mPhoneNumberMask = antiSpamItem.mPhoneNumberMask;
        mTextMask = antiSpamItem.mTextMask;
    }

    public AntiSpamItem(int antiSpamItemType) {
        mItemType = antiSpamItemType;
    }

    @Override
    public boolean equals (Object object) {
        boolean equal = false;
        if (object != null && object instanceof AntiSpamItem) {
            AntiSpamItem other = (AntiSpamItem) object;
            if (other == this) {
                equal = true;
            } else if (((mCellEventTypes & other.mCellEventTypes) != 0)
                    && (mCellValidFields == other.mCellValidFields)) {
                // Collects one bit per in-use mask that matches. Example: both items use only the
                // phone mask (1), and their events VOICE|SMS (3) and SMS (2) share bit 2; equal
                // phones give cellChanged 1, which matches mCellValidFields, so the items are
                // equal. With no mask in use, any shared event bit makes them equal.
                int cellChanged = 0;
                if ((mCellValidFields & PHONE_NUMBER_MASK) != 0 &&
                        mPhoneNumberMask.equals(other.mPhoneNumberMask)) {
                    cellChanged |= PHONE_NUMBER_MASK;
                }
                if ((mCellValidFields & TEXT_MASK) != 0 &&
                        mTextMask.equalsIgnoreCase(other.mTextMask)) {
                    cellChanged |= TEXT_MASK;
                }
                equal = (cellChanged == mCellValidFields);
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // инициализация хэша простым числом
        int hash = 23;
        // функция HashCombiner.combine используется
        // для расчета хэша каждого отдельного поля
        // Only what equals compares goes in: not the item type, not the event types (which need
        // only overlap), an unset mask not at all, and the text in one case.
        hash = HashCombiner.combine(hash, mCellValidFields);
        if ((mCellValidFields & PHONE_NUMBER_MASK) != 0) {
            hash = HashCombiner.combine(hash, mPhoneNumberMask.hashCode());
        }
        if ((mCellValidFields & TEXT_MASK) != 0) {
            // Upper then lower casing in Locale.ROOT folds the text's case, so texts that differ
            // only in letter case hash alike, as equals compares them ignoring case.
            hash = HashCombiner.combine(hash, mTextMask.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode());
        }
        return hash;
    }
}
