package com.norsavia.core;

import com.norsavia.antivirus.iface.ThreatType;

/**
 * Makes the application's threat object from a threat event.
 */
public interface ThreatFactory {
	Object create(int categoryId, int returnCode, String objectName, String threatName,
			String additionalInfo, ThreatType threatType);
}
