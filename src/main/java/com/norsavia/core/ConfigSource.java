package com.norsavia.core;

import android.content.Context;

public interface ConfigSource {
	String getIdentifier();
	/**
	 * Callers pass the result to Connector.connect as a socket path.
	 */
	String getEndpoint(int endpointType);
	void storeValue(Context context, String value);
	String getVersion();
}
