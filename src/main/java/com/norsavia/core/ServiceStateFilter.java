package com.norsavia.core;

import android.telephony.ServiceState;

public interface ServiceStateFilter {
	/**
	 * Decides whether a given ServiceState is accepted.
	 */
	boolean accept(ServiceState serviceState);
}
