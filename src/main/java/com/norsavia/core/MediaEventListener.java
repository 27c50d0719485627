package com.norsavia.core;

import android.content.Intent;

public interface MediaEventListener {
	/**
	 * isStorageAvailable is false on removal, eject or unmount, true on mount or screen-on.
	 */
	void onMediaEvent(boolean isStorageAvailable, Intent intent);
}
