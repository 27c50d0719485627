package com.norsavia.core;

import com.norsavia.antivirus.iface.ThreatType;

final class ThreatEventHandler implements EventCallback {

	private final ThreatFactory threatFactory;

	public ThreatEventHandler(ThreatFactory threatFactory) {
		this.threatFactory = threatFactory;
	}

	/**
	 * Only categories 1 and 3 get a type; any other category yields None.
	 */
	private static ThreatType toThreatType(int categoryId, String threatName) {
		ThreatType result = ThreatType.None;
		if (categoryId == 1 || categoryId == 3) {
			// Case-insensitive substring checks; riskware markers win over the Adware marker, and
			// anything else is Malware.
			if (StringMatch.containsIgnoreCase(threatName, "Monitor.")
					|| StringMatch.containsIgnoreCase(threatName, "RiskTool.")
					|| StringMatch.containsIgnoreCase(threatName, "RemoteAdmin.")) {
				result = ThreatType.Riskware;
			} else if (StringMatch.containsIgnoreCase(threatName, "Adware.")) {
				result = ThreatType.Adware;
			} else {
				result = ThreatType.Malware;
			}
		}
		return result;
	}

	@Override
	public void handle(Response response, ResultSink resultSink) {

		// Field order must match the sender: two ints, then three strings.
		int categoryId = response.readInt();
		int returnCode = response.readInt();
		String objectName = response.readString();
		String threatName = response.readString();
		String additionalInfo = response.readString();

		ThreatType threatType = toThreatType(categoryId, threatName);
		resultSink.deliver(this.threatFactory.create(categoryId, returnCode, objectName, threatName, additionalInfo, threatType));
	}
}
