package com.norsavia.core;

import com.norsavia.antispam.CallFilterItem;
import com.norsavia.antispam.impl.AntiSpamItem;

// Event and list type codes are the same on both sides; unknown codes become 0.
public final class FilterItemConverter {
	private static int toCellEventType(int filterEventType) {
		switch (filterEventType) {
		case 1:
			return 1;
		case 2:
			return 2;
		}
		return 0;
	}

	private static int computeValidFields(String phoneMask, String textMask) {
		int result = 0;
		if (phoneMask!=null&&phoneMask.length()>0) result |= 1; // phone mask set
		if (textMask!=null&&textMask.length()>0) result |= 2; // text mask set
		return result;
	}

	public static CallFilterItem toCallFilterItem(AntiSpamItem source) {

		if (source==null) return null;
		FilterItem result = new FilterItem();

		result.setBodyMask(source.mTextMask);
		result.setPhoneMask(source.mPhoneNumberMask);
		result.setEventType(toEventType(source.mCellEventTypes));
		result.setFilterType(toItemType(source.mItemType));

		return result;
	}

	public static AntiSpamItem toAntiSpamItem(CallFilterItem source) {
		if (source==null) return null;

		AntiSpamItem result = new AntiSpamItem();
		result.mCellEventTypes = toCellEventType(source.getEventType());
		result.mItemType = toFilterType(source.getFilterType());
		result.mCellValidFields = computeValidFields(source.getPhoneNumberMask(), source.getBodyTextMask());
		result.mPhoneNumberMask = source.getPhoneNumberMask();
		result.mTextMask = source.getBodyTextMask();

		return result;
	}

	private static int toEventType(int smsDedicated) {
		switch (smsDedicated) {
		case 1: return 1;
		case 2: return 2;
		}
		return 0;
	}

	private static int toFilterType(int itemType) {
		switch (itemType) {
		case 1: return 1;
		case 2: return 2;
		case 3: return 3;
		}
		return 0;
	}

	private static int toItemType(int filterType) {
		switch (filterType) {
		case 1: return 1;
		case 2: return 2;
		case 3: return 3;
		}
		return 0;
	}
}
